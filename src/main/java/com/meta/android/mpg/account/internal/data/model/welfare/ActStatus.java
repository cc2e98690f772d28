package com.meta.android.mpg.account.internal.data.model.welfare;

/**
 * 福利活动状态
 */
public enum ActStatus {

    /**
     * Numbers match WelfareInfo.activityStatus; 0, the unset default, matches no constant.
     */
    NOT_START(1),//活动未开始
    HAS_GET(2),//活动进行中 已获得
    NOT_GET(3),//活动进行中 未获得
    END_GET(4),//活动结束 已领取
    END_NOT_GET(5),//活动结束 未领取

    ;

    private int status;

    ActStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
