/*
 * Holds one welfare activity plus client-only display fields, and derives its UI state from
 * activityStatus (ActStatus codes 1 to 5), actType and the first award. A null or empty awardList
 * reads as award status 0 and zero cdkeys left. updateJoinData applies a successful join in place,
 * so later state checks reflect it without a reload.
 */
package com.meta.android.mpg.account.internal.data.model.welfare;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WelfareInfo implements Serializable {

    //活动id
    @SerializedName("activityId")
    public String activityId;
    @SerializedName("gameId")
    public long gameId;
    @SerializedName("userAttend")
    public boolean userAttend;
    //活动状态
    @SerializedName("activityStatus")
    public int activityStatus;
    //活动名称
    @SerializedName("name")
    public String name;
    //活动详细内容的跳转的url
    @SerializedName("jumpUrl")
    public String jumpUrl;
    @SerializedName("icon")
    public String icon;
    @SerializedName("showStartTime")
    public long showStartTime;
    @SerializedName("showEndTime")
    public long showEndTime;
    //活动开始生效时间
    @SerializedName("startTime")
    public long startTime;
    //活动结束时间
    @SerializedName("endTime")
    public long endTime;
    //活动说明
    @SerializedName("actDesc")
    public String actDesc;
    //活动类型
    @SerializedName("actType")
    public String actType;
    //奖励信息
    @SerializedName("awardList")
    public List<AwardInfo> awardList;
    @SerializedName("goodsValue")
    public String goodsValue;

    //以下字段是自定义添加字段
    //是否展示标题
    public boolean showTitle;
    /**
     * Like showTitle, this has no SerializedName. Gson still maps it by the field name if a
     * matching key appears.
     */
    public String groupText;
    public int totalCountGroup;

    /**
     * True when the status is HAS_GET (2). A coupon also needs its first award below USED, so
     * awards at 0 or 1 pass. Example: status 2 with award 3 gives false.
     */
    public boolean hasGotWelfare() {
        boolean flag = ActStatus.HAS_GET.getStatus() == activityStatus;
        if (isCouponType()) {
            flag = flag && (awardList != null && !awardList.isEmpty() ? awardList.get(0).awardStatus : 0) < AwardStatus.USED.getStatus();
        }
        return flag;
    }

    /**
     * True when the status is NOT_GET (3). A cdkey activity also needs leftLimit above 0 on its
     * first award.
     */
    public boolean canGetWelfare() {
        boolean flag = ActStatus.NOT_GET.getStatus() == activityStatus;
        // This calls equals on the field, so a null actType throws here, while the is*Type helpers
        // return false for it.
        if (actType.equals(ActType.CDKEY.getActType())) {
            int cdKeyNum = awardList != null && !awardList.isEmpty() ?
                    awardList.get(0).leftLimit : 0;
            flag = flag && cdKeyNum > 0;
        }
        return flag;
    }

    /**
     * Only a coupon in HAS_GET whose first award is USED (2) counts. A missing award reads as 0
     * and never counts as used.
     */
    public boolean hasUsed() {
        int awardStatus = awardList != null && !awardList.isEmpty() ? awardList.get(0).awardStatus : 0;
        return ActStatus.HAS_GET.getStatus() == activityStatus && ActType.COUPON.getActType().equals(actType)
                && awardStatus == AwardStatus.USED.getStatus();
    }

    /**
     * Both ended statuses (4 and 5) count for every type. A coupon also counts while still HAS_GET
     * if its first award is OVERDUE (3). Example: coupon, status 2, award 3 gives true here but
     * false in hasGotWelfare.
     */
    public boolean hasExpired() {

        boolean flag = ActStatus.END_GET.getStatus() == activityStatus
                || activityStatus == ActStatus.END_NOT_GET.getStatus();
        if (isCouponType()) {
            int awardStatus = awardList != null && !awardList.isEmpty() ? awardList.get(0).awardStatus : 0;
            flag = flag || (activityStatus == ActStatus.HAS_GET.getStatus() && awardStatus == AwardStatus.OVERDUE.getStatus());
        }
        return flag;
    }

    /**
     * A null response changes nothing. Otherwise attendance and HAS_GET are set first, so a link
     * activity gets just those two changes.
     */
    public void updateJoinData(WelfareJoinInfo welfareJoinInfo) {
        if (welfareJoinInfo == null) {
            return;
        }
        userAttend = true;
        activityStatus = ActStatus.HAS_GET.getStatus();
        if (isCdKeyType()) {
            goodsValue = welfareJoinInfo.goodsValue;
            if (awardList != null && !awardList.isEmpty()) {
                // Uses one cdkey from the cached stock and floors it at 0, so 0 stays 0 instead of
                // becoming -1.
                awardList.get(0).leftLimit = Math.max(awardList.get(0).leftLimit - 1, 0);
            }
        } else if (isCouponType()) {
            if (awardList != null && !awardList.isEmpty()) {
                // Coupon expiry is taken from the join response. A coupon with no awards has
                // nowhere to keep it.
                awardList.get(0).effEndTime = welfareJoinInfo.effEndTime;
            }
        }
    }

    /**
     * Compares from the constant side, so a null actType returns false.
     */
    public boolean isLinkType() {
        return ActType.LINK.getActType().equals(actType);
    }

    public boolean isCouponType() {
        return ActType.COUPON.getActType().equals(actType);
    }

    public boolean isCdKeyType() {
        return ActType.CDKEY.getActType().equals(actType);
    }

}
