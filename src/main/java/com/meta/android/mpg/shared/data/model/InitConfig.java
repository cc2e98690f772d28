/*
 * Gson model of the startup configuration, grouping nested feature sections with flat flags and
 * game details. The helper methods return fallbacks when a section or value is missing: a null
 * svip or tools section reads as disabled, and a missing product discount becomes "10". toString
 * prints only a subset of the fields.
 */
package com.meta.android.mpg.shared.data.model;

import app.util3.StringUtil;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InitConfig {
    @SerializedName("productDiscount")
    public String productDiscount;

    @SerializedName("svip")
    public SvipConfig svip;

    @SerializedName("leCoin")
    public LeCoinConfig leCoin;

    @SerializedName("tools")
    public ToolsConfig tools;

    @SerializedName("ageLimit")
    public SwitchConfig ageLimit;

    @SerializedName("maintainNotice")
    public MaintainInfo maintainNotice;

    @SerializedName("menuList")
    public List<MenuItem> menuList;

    @SerializedName("protocol")
    public ProtocolInfo protocol;

    @SerializedName("gameUpdate")
    public GameUpdateInfo gameUpdate;

    /**
     * Gson creates this class through its implicit no-argument constructor, so these initial
     * values survive when the JSON omits the key. With online left false, the single-game
     * compliance name is chosen.
     */
    @SerializedName("online")
    public boolean online = false;

    @SerializedName("status")
    public boolean status = true;

    @SerializedName("needBindPhone")
    public int needBindPhone = 0;

    @SerializedName("gameId")
    public String gameId; // 游戏ID

    @SerializedName("gameName")
    public String gameName; // 游戏名称

    @SerializedName("allowSso")
    public boolean allowSso; // 是否允许sso登录

    @SerializedName("showGameRecList")
    public boolean showGameRecList; // 是否允许展示游戏荐台

    @SerializedName("floatingBallToggle")
    public boolean floatingBallToggle; // 是否展示悬浮球

    public String getComplianceConfigName() {
        return online ? "sdk_online_game_compliance_configure" : "sdk_single_game_compliance_configure";
    }

    /**
     * Both section helpers treat a missing section as off rather than throwing.
     */
    public boolean isSvipEnabled() {
        return svip != null && svip.enable;
    }

    public boolean isToolsEnabled() {
        return tools != null && tools.showToyShelf;
    }

    /**
     * When StringUtil.isNotEmpty rejects productDiscount, the string "10" is returned; otherwise
     * the stored text is returned unchanged and unparsed.
     */
    public String getProductDiscountOrDefault() {
        if (!StringUtil.isNotEmpty(productDiscount)) {
            return "10";
        }
        return productDiscount;
    }

    @Override
    public String toString() {
        return "InitConfig{" +
                "online=" + online +
                ", status=" + status +
                ", maintainNotice=" + maintainNotice +
                ", menuList=" + menuList +
                ", protocol=" + protocol +
                ", gameUpdate=" + gameUpdate +
                '}';
    }

    /**
     * The nested sections are plain Gson holders. Unlike the top-level flags, their primitives
     * start at Java defaults, false and zero, when the JSON omits them.
     */
    public static class SvipConfig {

        @SerializedName("enable")
        public boolean enable;

        @SerializedName("threshold")
        public int threshold;

        @SerializedName("descOfPrivileges")
        public String descOfPrivileges;

        @SerializedName("qq")
        public String qq;

        @SerializedName("displayThreshold")
        public int displayThreshold;

    }

    public static class LeCoinConfig {
        @SerializedName("text")
        public String text;

        @SerializedName("rate")
        public int rate;
    }

    public static class SwitchConfig {
        @SerializedName("switchOn")
        public boolean switchOn;

        @SerializedName("threshold")
        public int threshold;

        @SerializedName("text")
        public String text;
    }

    public static class ToolsConfig {
        @SerializedName("showToyShelf")
        public boolean showToyShelf;

        @SerializedName("pollingInterval")
        public long pollingInterval;

        @SerializedName("pollingDuration")
        public long pollingDuration;
    }


}
