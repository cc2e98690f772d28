/*
 * Receives result intents, both on first launch and on reuse, and hands each one to the
 * ResponseDispatcher with this activity as listener. A result carrying an AuthResp is forwarded to
 * AuthManager; any result or error then closes the activity, and destroying it resets SessionIds.
 */
package com.meta.android.mpg.authorize.entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.util2.AppLog;
import app.util2.SessionIds;
import app.meta.response.AuthManager;
import app.meta.response.ResponseDispatcher;
import app.meta.response.ResponseListener;

import com.meta.sdk.open.model.AuthResp;
import com.meta.sdk.open.model.BaseResp;

public class GardeRoEntryActivity extends Activity implements ResponseListener {
    private static final String TAG = "MetaEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.logInfo(TAG, "--onCreate--");
        ResponseDispatcher.getInstance().handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        AppLog.logInfo(TAG, "--onNewIntent--");
        ResponseDispatcher.getInstance().handleIntent(intent, this);
    }

    @Override
    public void onResult(BaseResp resp) {
        // Results of other BaseResp types are dropped, but the activity still finishes.
        if (resp instanceof AuthResp) {
            AuthManager.getInstance().dispatchResult((AuthResp) resp);
        }
        finish();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        AppLog.logError(TAG, "onErrorIntent code:" + errorCode + " message:" + errorMsg);
        finish();
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy on every teardown, whether the result succeeded or failed.
        SessionIds.reset();
        super.onDestroy();
    }
}
