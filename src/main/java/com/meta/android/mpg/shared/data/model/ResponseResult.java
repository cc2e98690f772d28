/*
 * Generic Gson envelope of a server reply, holding a status code, a message and a typed payload.
 * Only code 200 counts as success and only 401 as unauthorized, so every other code is a plain
 * failure.
 */
package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

public class ResponseResult<T> {
    @SerializedName("code")
    public int code;
    
    @SerializedName("message")
    public String message;
    
    @SerializedName("data")
    public T data;
    
    public boolean isSuccess() {
        return code == 200;
    }
    
    public boolean isUnauthorized() {
        return code == 401;
    }
    
    @Override
    public String toString() {
        return "ResponseResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
