/*
 * Holds one remembered login record: ids, a token, a display name, extra info, a login timestamp
 * and a flag for common accounts. All fields are public and are set either directly or through the
 * all-arguments constructor.
 */
package com.meta.android.mpg.account.internal.data.model;

public class AccountHistoryEntity {
    public long id;

    public String uuid;

    public String token;

    public String nickName;

    public String extraInfo;

    public int number;

    /**
     * 最近登录时间
     */
    public long loginStamp;

    /**
     * 常用账号标签, true表示是常用账号
     */
    public boolean commonUsed = false;

    /**
     * Leaves commonUsed false, the numbers zero and the strings null.
     */
    public AccountHistoryEntity() {
    }

    /**
     * Copies each argument into the field of the same name, with no checks.
     */
    public AccountHistoryEntity(long id,
                                String uuid,
                                String token,
                                String nickName,
                                String extraInfo,
                                int number,
                                long loginStamp,
                                boolean commonUsed) {
        this.id = id;
        this.uuid = uuid;
        this.token = token;
        this.nickName = nickName;
        this.extraInfo = extraInfo;
        this.number = number;
        this.loginStamp = loginStamp;
        this.commonUsed = commonUsed;
    }

    /**
     * extraInfo is left out of the text, while every other field appears.
     */
    @Override
    public String toString() {
        return "AccountHistoryEntity{" +
                "id=" + id +
                ", uuid='" + uuid + '\'' +
                ", token='" + token + '\'' +
                ", nickName='" + nickName + '\'' +
                ", number=" + number +
                ", loginStamp=" + loginStamp +
                ", commonUsed=" + commonUsed +
                '}';
    }
}
