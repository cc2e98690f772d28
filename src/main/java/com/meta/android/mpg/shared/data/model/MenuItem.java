/*
 * Gson model of one menu entry plus local display state; the type string is compared with MenuType
 * constants to recognise special entries.
 */
package com.meta.android.mpg.shared.data.model;

import com.meta.android.mpg.assistant.model.MenuType;
import com.google.gson.annotations.SerializedName;

public class MenuItem {
    @SerializedName("title")
    public String title;
    
    @SerializedName("icon")
    public String icon;
    
    @SerializedName("iconSelected")
    public String iconSelected;
    
    @SerializedName("description")
    public String description;
    
    @SerializedName("url")
    public String url;
    
    @SerializedName("type")
    public String type;
    
    public boolean selected;

    public int sortIndex;

    public int badgeCount;

    public boolean isDordaRexTool() {
        return MenuType.AI_CUT_TOOL.getType().equals(type);
    }

    public boolean isGameCircle() {
        return MenuType.GAME_CIRCLE.getType().equals(type);
    }
}
