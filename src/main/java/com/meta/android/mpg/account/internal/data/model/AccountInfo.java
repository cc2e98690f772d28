/*
 * Account profile that Gson fills from JSON keys, some of which differ from the field names.
 * toUserInfo copies a subset of the fields into a UserInfo. toMap flattens them into a map that
 * keeps both old and new key names.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.meta.android.mpg.account.model.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class AccountInfo {
    /**
     * Gson uses the implicit no-argument constructor, so a response without this key leaves the
     * empty string rather than null.
     */
    @SerializedName("uuid")
    public String uuid = "";

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("isGuest")
    public boolean guest;

    /**
     * The JSON key bindIdCard lands in realNameBound.
     */
    @SerializedName("bindIdCard")
    public boolean realNameBound;

    @SerializedName("sessionId")
    public String sessionId = "";

    @SerializedName("age")
    public int age;

    @SerializedName("bindPhone")
    public boolean bindPhone;

    @SerializedName("phoneNumber")
    public String phoneNumber;

    @SerializedName("account")
    public String account;

    @SerializedName("metaNumber")
    public String metaNumber;

    /**
     * Copies eight fields into a new UserInfo. phoneNumber, account and metaNumber are not carried
     * over.
     */
    public UserInfo toUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.uid = uuid;
        userInfo.userName = nickname;
        userInfo.userIcon = avatar;
        userInfo.isGuest = guest;
        userInfo.sid = sessionId;
        userInfo.isRealName = realNameBound;
        userInfo.age = age;
        userInfo.bindPhone = bindPhone;
        return userInfo;
    }

    /**
     * Some values go in under two keys: realNameBound as isRealName and bindIdCard, avatar as
     * userIcon and avatar, and nickname as userName and nickname. HashMap keeps null values, so
     * unset strings show up as null entries. The boolean and int fields are boxed.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uuid);
        map.put("userName", nickname);
        map.put("userIcon", avatar);
        map.put("isGuest", guest);
        map.put("sid", sessionId);
        map.put("isRealName", realNameBound);
        map.put("bindIdCard", realNameBound);
        map.put("age", age);
        map.put("bindPhone", bindPhone);
        map.put("avatar", avatar);
        map.put("metaNumber", metaNumber);
        map.put("nickname", nickname);
        return map;
    }

    /**
     * age, phoneNumber and metaNumber are not printed.
     */
    @Override
    public String toString() {
        return "AccountInfo{" +
                "uuid='" + uuid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", isGuest=" + guest +
                ", bindIdCard=" + realNameBound +
                ", sessionId=" + sessionId +
                ", bindPhone=" + bindPhone +
                ", account=" + account +
                '}';
    }

}
