/*
 * Gson-mapped entry with a title, a description and a free-form map of parameters.
 */
package app.realname;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class RealNameItem {
    @SerializedName("title")
    public String title; // 标题
    @SerializedName("desc")
    public String desc; // 简介
    @SerializedName("props")
    public Map<String, Object> props; // 参数
}
