/*
 * Codes for the state of a claimed coupon. WelfareInfo relies on their order and treats any status
 * below USED (2) as still held.
 */
package com.meta.android.mpg.account.internal.data.model.welfare;

/**
 * 用户领取的优惠券状态
 */
public enum AwardStatus {
    NOT_GET(0),
    ENABLE(1),//可使用
    USED(2),//已使用
    OVERDUE(3),//过时
    ;
    private int status;

    AwardStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
