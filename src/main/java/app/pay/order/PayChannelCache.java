package app.pay.order;

import app.data.model.LeCoinInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide cache of the supported pay ways (server order kept) and the last coin balance read.
 */
public class PayChannelCache {

    // 支付方式列表，见 PayChannelUtils.supportedWays
    public final List<Integer> payWays = new ArrayList<>();

    // 乐币余额，未查询或查询失败时为 null
    public LeCoinInfo leCoinInfo;

    private PayChannelCache() {
    }

    private static class InstanceHolder {
        private static final PayChannelCache instance = new PayChannelCache();
    }

    public static PayChannelCache getInstance() {
        return InstanceHolder.instance;
    }
}
