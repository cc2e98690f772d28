/*
 * Application subclass that, on process start, brings up analytics first and then runs an init
 * call whose success callback starts login; a successful first login passes the user's uid to the
 * analytics SDK's initialize. The order matters because doLogin's success path calls
 * GravityEngineHelper.getInstance(), which is only set once initGravityEngineSDK has run.
 */
package com.zalnolor.sdk;

import android.app.Application;
import android.util.Log;

import b.b.a.a.b.a_2;
import b.b.a.a.b.c.c;

import cn.gravity.android.InitializeCallback;

import com.cocos.game.AppActivity;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.common.MetaApi;

import org.json.JSONObject;

public class SmApp extends Application {
    private static final String TAG = "SmApp";
    private static String appKey = "YOUR_META_APP_KEY";
    /**
     * Empty until the first successful login stores the uid; later logins keep that first value.
     */
    private static String clientId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        GravityEngineHelper.initGravityEngineSDK(this, false);

        Log.d("SmApp-MetaAdApi", "MetaAdApi.get().init");

        a_2.a().c(this, appKey, new c() {
            @Override
            public void onInitSuccess() {
                Log.d("SmApp-MetaAdApi", "### 11onInitSuccess");
                // Login starts only after the init callback reports success; on failure the code
                // and message are logged and nothing is retried.
                doLogin();
            }

            @Override
            public void onInitFailed(int i, String s) {
                Log.d("SmApp-MetaAdApi", String.format("### onInitFailed: code: %1d,  msg: %2s", i, s));
            }
        });
    }

    public static void doLogin() {
        MetaApi.login(AppActivity.instance(), new LoginResultCallback() {
            @Override
            public void loginSuccess(UserInfo userInfo) {
                // clientId starts as the empty literal, so the first successful login enters here;
                // once a non-empty uid is stored, later logins skip initialize.
                if(clientId == ""){
                    clientId = userInfo.uid;
                    // The uid fills both id arguments, alongside the token and channel constants
                    // that GravityEngineHelper also uses.
                    GravityEngineHelper.getInstance().initialize(GravityEngineHelper.ACCESS_TOKEN, clientId,
                            clientId, GravityEngineHelper.CHANNEL, new InitializeCallback() {
                                @Override
                                public void onFailed(String error, JSONObject extra) {
                                    Log.d(TAG, "###23initialize failed " + error);
                                }

                                @Override
                                public void onSuccess(JSONObject data, JSONObject extra) {
                                    Log.d(TAG, "###2333initialize success");
                                }
                    }, false);
                }
                Log.i(TAG, "###### loginSuccess");
                // Prints the stored clientId, which stays the first login's uid even when a later
                // login returns a different user.
                Log.i(TAG, "###### userId:" + clientId);
            }
            @Override
            public void loginFail(int i, String s) {
                Log.i(TAG, "###### loginFail: i:" + i + "   s:" + s);
                Log.i(TAG, "登录失败");
            }
        });
    }
}
