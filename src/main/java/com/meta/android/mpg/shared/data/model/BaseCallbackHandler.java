/*
 * Delivers outcomes to a ResultCallback and accepts a null callback: notifyError sends a failure
 * code and message, and dispatchResult routes a ResponseResult to onSuccess with its data or to
 * onFailure with its code and message.
 */
package com.meta.android.mpg.shared.data.model;

public class BaseCallbackHandler {

    protected void notifyError(ResultCallback callback, int code, String message) {
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }

    protected <T> void dispatchResult(ResultCallback<T> callback, ResponseResult<T> result) {
        if (callback == null) return;
        if (result.isSuccess()) {
            callback.onSuccess(result.data);
        } else {
            callback.onFailure(result.code, result.message);
        }
    }
}
