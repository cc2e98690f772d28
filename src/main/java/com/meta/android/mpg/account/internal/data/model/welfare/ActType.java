/*
 * Maps each welfare activity type to the lowercase string that WelfareInfo compares against its
 * actType field. There is no reverse lookup.
 */
package com.meta.android.mpg.account.internal.data.model.welfare;

/**
 * 福利活动类型
 */
public enum ActType {

    LINK("link"),
    CDKEY("cdkey"),
    COUPON("coupon");

    private String actType;

    ActType(String actType) {
        this.actType = actType;
    }

    public String getActType() {
        return actType;
    }
}
