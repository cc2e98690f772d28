/*
 * Two-outcome callback: success delivers a typed value, and failure delivers an int code and a
 * message.
 */
package com.meta.android.mpg.shared.data.model;

public interface ResultCallback<T> {

    void onSuccess(T t);

    void onFailure(int code, String message);
}
