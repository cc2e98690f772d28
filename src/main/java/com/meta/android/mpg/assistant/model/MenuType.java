/*
 * Lists the panel menu entries, each pairing the string used to look it up with a flag saying
 * whether the entry needs token support. getMenuType maps a string back to a constant, and
 * getTypeList returns every string in declaration order.
 */
package com.meta.android.mpg.assistant.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 面板菜单类型
 */
public enum MenuType {
    FREE_SKIN("FREE_SKIN", false),//免费换肤
    H5("H5", false),
    USER_CENTER("USER_CENTER", false),//用户中心
    S_VIP("SVIP", true),
    WELFARE("WELFARE", true),//福利
    LECOIN("LECOIN", true),//乐币
    GAME_CIRCLE("CIRCLE", false),// 游戏圈
    CLOUD_SAVE("CLOUD_SAVE", true),// 云存档
    AI_CUT_TOOL("AI_CUT_TOOL", true),// AI 切图工具
    ;

    private String type;
    private boolean needSupportToken;

    MenuType(String type, boolean needSupportToken) {
        this.type = type;
        this.needSupportToken = needSupportToken;
    }

    /**
     * Matches on the type string, not on name(), so "SVIP" finds S_VIP and "CIRCLE" finds
     * GAME_CIRCLE; an unknown or null string returns null, which callers must check.
     */
    public static MenuType getMenuType(String type) {
        MenuType[] menuTypes = MenuType.values();

        for (MenuType menuType : menuTypes) {
            if (menuType.type.equals(type)) {
                return menuType;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, in the order the constants are declared.
     */
    public static List<String> getTypeList() {
        List<String> types = new ArrayList<>();

        MenuType[] menuTypes = MenuType.values();
        for (MenuType menuType : menuTypes) {
            types.add(menuType.getType());
        }

        return types;
    }

    public String getType() {
        return type;
    }

    public boolean isNeedSupportToken() {
        return needSupportToken;
    }
}
