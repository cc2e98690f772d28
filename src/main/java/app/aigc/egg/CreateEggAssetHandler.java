/*
 * Starts a remote AI task for an egg figure from an image URL already placed in the request's
 * orderInfo, and reports the result through the request's callback. On success the callback gets
 * the new task id. A missing URL, a null result, an empty task id or a repository failure all end
 * in notifyFailure, which logs the message and calls onFailure.
 */
package app.aigc.egg;

import android.text.TextUtils;

import dordarex.CutOutRepository;
import app.chain.BaseFinishHandler;
import b.b.a.a.d.pay.PayRequest;

import app.util3.Logger;

import com.meta.android.mpg.shared.data.model.ResultCallback;
import com.meta.android.mpg.tool.dordarex.data.model.EggTaskCreateResult;

public class CreateEggAssetHandler extends BaseFinishHandler<PayRequest> {

    @Override
    public void handle(PayRequest request) {
        // An empty URL stops the chain with code -1 before any repository call is made.
        if (TextUtils.isEmpty(request.orderInfo)) {
            notifyFailure(request, -1, "蛋仔手办原始图片url为空");
            return;
        }

        CutOutRepository.getInstance().createAiTask(request.orderInfo, new ResultCallback<EggTaskCreateResult>() {
            @Override
            public void onSuccess(EggTaskCreateResult eggTaskCreateResult) {
                if (eggTaskCreateResult == null || TextUtils.isEmpty(eggTaskCreateResult.getTaskId())) {
                    notifyFailure(request, -1, "蛋仔手办创建任务失败");
                    return;
                }

                if (request.callback != null) {
                    request.callback.onSuccess(eggTaskCreateResult.getTaskId());
                }
            }

            @Override
            public void onFailure(int i, String s) {
                notifyFailure(request, i, s);
            }
        });
    }

    private void notifyFailure(PayRequest request, int code, String message) {
        Logger.debug("CreateEggAssetHandler:" + message);
        if (request.callback != null) {
            request.callback.onFailure(code, message);
        }
    }
}
