package com.meta.android.mpg.initialize;

/**
 * Result of the SDK's initialize: exactly one of the two is called.
 */
public interface InitCallback {

    void onInitializeSuccess();

    void onInitializeFail(int code, String message);
}
