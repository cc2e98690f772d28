/*
 * Gson model for a login response that nests an AccountInfo and adds a combined token, a new-user
 * flag and a top-level uuid. The top-level uuid is kept apart from myInfo.uuid.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class MetaAccount {

    @SerializedName("myInfo")
    public AccountInfo myInfo;

    @SerializedName("combineToken")
    public String combineToken;

    @SerializedName("gameNewUser")
    public boolean gameNewUser;

    /**
     * 玩家uuid
     */
    @SerializedName("uuid")
    public String uuid;

    /**
     * Prints combineToken under the label gameToken and nests the output of myInfo's own toString.
     */
    @Override
    public String toString() {
        return "MetaAccount{" +
                "uuid='" + uuid + '\'' +
                ", myInfo=" + myInfo +
                ", gameNewUser=" + gameNewUser +
                ",gameToken=" + combineToken +
                '}';
    }

}
