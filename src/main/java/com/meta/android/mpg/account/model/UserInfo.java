/*
 * Public mutable fields with no constructor, so every field starts at its Java default.
 */
package com.meta.android.mpg.account.model;

/**
 * 返回给游戏的用户信息
 */
public class UserInfo {
    public String uid;
    public String userName;
    public String userIcon;
    public boolean isGuest;
    public String sid;
    public boolean isRealName;
    public int age;
    public boolean bindPhone;

    /**
     * The text leaves out userIcon and sid; a field that is still null prints as the word null
     * inside quotes.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "uid='" + uid + '\'' +
                ", userName='" + userName + '\'' +
                ", isGuest=" + isGuest +
                ", isRealName=" + isRealName +
                ", age=" + age +
                ", bindPhone=" + bindPhone +
                '}';
    }
}
