/*
 * Each dialog source pairs a numeric code with a short text label, and getRightEnumType maps a
 * code back to its constant.
 */
package com.meta.android.mpg.account.model;

/**
 * 实名认证弹窗的来源
 */
public enum RealNameAuthFrom {
    FROM_LOGIN(1, "login"),
    FROM_GAME(2, "game"),
    FROM_PAY(3, "pay"),
    FROM_FLOATING_USER_CENTER(4, "floating_user_center"),
    FROM_JOIN_WELFARE(5, "join_welfare");

    private final int from;
    private final String desc;

    RealNameAuthFrom(int from, String desc) {
        this.from = from;
        this.desc = desc;
    }

    public int getFrom() {
        return from;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * 按来源值找枚举，找不到时按登录处理
     */
    public static RealNameAuthFrom getRightEnumType(int from) {
        // This is a linear scan over the five constants; the codes 1 to 5 are unique, so the first
        // match is the only one, and a code such as 0 or 9 falls through.
        for (RealNameAuthFrom type : values()) {
            if (type.from == from) {
                return type;
            }
        }
        return FROM_LOGIN;
    }
}
