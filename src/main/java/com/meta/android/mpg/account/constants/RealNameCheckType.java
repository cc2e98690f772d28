/*
 * Enumerates the real-name check outcomes, each pairing a type string with a popup string.
 * getCheckType maps a type string back to its constant. CHILD_LIMIT and CHILD_PLAYING share one
 * popup, so a popup value alone does not identify a constant.
 */
package com.meta.android.mpg.account.constants;

/**
 * 实名认证类别
 */
public enum RealNameCheckType {
    NO_REAL_NAME("no_realname", "no_realname"),
    ADULT_PLAYING("adult_playing", "no_popup"),
    CHILD_LIMIT("child_limit", "child_limit_popup"),
    CHILD_PLAYING("child_playing", "child_limit_popup");

    private String type;
    private String popup;

    RealNameCheckType(String type, String popup) {
        this.type = type;
        this.popup = popup;
    }

    /**
     * Scans the constants in declaration order with a case-sensitive equals. It returns null for
     * an unknown type or a null argument.
     */
    public static RealNameCheckType getCheckType(String type) {
        RealNameCheckType[] typeSet = values();
        for (RealNameCheckType t : typeSet) {
            if (t.getType().equals(type)) return t;
        }
        return null;
    }

    public String getPopup() {
        return popup;
    }

    public String getType() {
        return type;
    }

    /**
     * Enum constants are shared for the whole process, so this change is seen by every user of the
     * constant.
     */
    public void setPopup(String popup) {
        this.popup = popup;
    }

    /**
     * Changing a type also changes which string getCheckType will match.
     */
    public void setType(String type) {
        this.type = type;
    }
}
