/*
 * Static entry points for showing ads, vibrating, sending analytics events and exiting, with video
 * results reported to the game script through CocosJavascriptJavaBridge.evalString on the game
 * thread. rewardVideoAd clears the rewarded flag, and onVideoSuccess and onVideoFailed share it so
 * at most one of videoSuccess and videoFailed is sent per request, while videoClose goes out on
 * each close or show failure. The three stat-style methods each track a one-entry JSON object
 * through GravityEngineHelper's instance, so that helper must be initialized first.
 */
package com.zalnolor.sdk;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import app.util3.AppContext;
import b.b.a.a.b.c.a_2;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class SmJsbHelper {

    private static final String TAG = "SmJsbHelper";

    /**
     * Set by whichever of onVideoSuccess or onVideoFailed runs first after rewardVideoAd clears
     * it.
     */
    private static boolean rewarded = false;

    /**
     * Becomes true in onGameStarted and is never set back to false in this class.
     */
    private static boolean gameStarted = false;

    public static void showInterstitialAd() {
        Log.d(TAG, "### showInterstitialAd");
        // Interstitial callbacks only log, so the script gets no result for this ad.
        b.b.a.a.b.a_2.a().a(999000003, new a_2() {
            @Override
            public void onAdShow() {
                Log.i("showIntertitalAd", "#### onAdShow");
            }

            @Override
            public void onAdClose() {
                Log.i("showIntertitalAd", "#### onAdClose");
            }

            @Override
            public void onAdShowFailed(int i, String s) {
                Log.i("showIntertitalAd", "#### showInterstitialAd onAdShowFailed, code:" + i + " msg:" + s);
            }

            @Override
            public void onAdClick() {
                Log.i("showIntertitalAd", "#### onAdClick");

            }
        });
    }

    public static void showBannerAd() {
        Log.d(TAG, "### showBannerAd");
    }

    public static void hideBannerAd() {
        Log.d(TAG, "#### hideBannerAd");
    }

    public static void rewardVideoAd() {
        Log.d(TAG, "### rewardVideoAd");
        // Cleared before each request so a result sent for an earlier video cannot block this
        // one's report.
        rewarded = false;
        b.b.a.a.b.a_2.a().b(999000000, new a_2.a_3() {
            @Override
            public void onAdReward() {
                Log.d("rewardVideoAd", "#### onAdReward");
                onVideoSuccess();
            }

            @Override
            public void onAdShow() {
                Log.d("rewardVideoAd", "### onAdShow");
            }

            @Override
            public void onAdClose(Boolean aBoolean) {
                // This overload only logs; the no-argument onAdClose is the one that tells the
                // script the video closed.
                Log.d("rewardVideoAd", "onAdClose");

            }

            @Override
            public void onAdClose() {
                Log.d("rewardVideoAd", "#### onAdClose");
                onVideoClose();

            }

            @Override
            public void onAdClick() {
                Log.d("rewardVideoAd", "#### onAdClick");
            }

            @Override
            public void onAdClickSkip() {
                Log.d("rewardVideoAd", "#### onAdClickSkip");
            }

            @Override
            public void onAdShowFailed(int errCode, String errMsg) {
                Log.d("rewardVideoAd", "### rewardVideoAd onAdShowFailed： errCode:" + errCode + "   errMsg:" + errMsg);
                // Example: a failed show sends videoFailed then videoClose; if onAdReward already
                // ran for this request, the flag suppresses videoFailed and only videoClose goes
                // out.
                onVideoFailed();
                onVideoClose();
            }
        });
    }

    public static void fullScreenVideo() {
        Log.d(TAG, "### fullScreenVideo");
        // Uses the same request call and callback type as the rewarded video, but every callback
        // only logs and the rewarded flag is left untouched.
        b.b.a.a.b.a_2.a().b(999000001, new a_2.a_3() {
            @Override
            public void onAdReward() {
                Log.d("fullScreenVideo", "### fullScreenVideo onAdReward");
            }

            @Override
            public void onAdShow() {
                Log.d("fullScreenVideo", "### fullScreenVideo onAdShow");
            }

            @Override
            public void onAdClose(Boolean aBoolean) {
                Log.d("fullScreenVideo", "### fullScreenVideo onAdClose");

            }

            @Override
            public void onAdClose() {
                Log.d("fullScreenVideo", "### fullScreenVideo onAdClose");

            }

            @Override
            public void onAdClick() {
                Log.d("fullScreenVideo", "### fullScreenVideo onAdClick");

            }

            @Override
            public void onAdClickSkip() {
                Log.d("fullScreenVideo", "### fullScreenVideo onAdClickSkip");

            }

            @Override
            public void onAdShowFailed(int errCode, String errMsg) {
                Log.d("fullScreenVideo", "### fullScreenVideo onAdShowFailed： " + errMsg);
            }
        });
    }

    // 短震
    public static void vibrateShort() {
        vibrate(15);
    }

    // 长震
    public static void vibrateLong() {
        vibrate(400);
    }

    /**
     * The int duration in milliseconds widens to the long the Vibrator call takes; vibrateShort
     * passes 15 and vibrateLong 400.
     */
    private static void vibrate(int ms) {
        ((Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
    }


    private static void onVideoSuccess() {
        // Returns early if a result was already sent for the current request, for example on a
        // second onAdReward.
        if (rewarded)return;
        rewarded = true;
        // Posting to the game thread makes the script evaluation happen there rather than on the
        // thread that delivered the ad callback.
        CocosHelper.runOnGameThread(() -> {
            Log.i("MetaAdApi-Video", "#### 视屏播放成功调用js代码:" + "smapk.bridge.videoSuccess();");
            CocosJavascriptJavaBridge.evalString("smapk.bridge.videoSuccess();");
        });
    }

    private static void onVideoFailed() {
        if (rewarded)return;
        rewarded = true;
        CocosHelper.runOnGameThread(() -> {
            Log.i("MetaAdApi-Video", "#### 视屏播放失败调用js代码:" + "smapk.bridge.videoFailed();");
            CocosJavascriptJavaBridge.evalString("smapk.bridge.videoFailed();");
        });
    }

    private static void onVideoClose() {
        // Not guarded by rewarded, so it fires on every no-argument close and on every show
        // failure.
        CocosHelper.runOnGameThread(() -> {
            Log.i("MetaAdApi-Video", "#### 视屏关闭调用js代码:" + "smapk.bridge.videoClose();");
            CocosJavascriptJavaBridge.evalString("smapk.bridge.videoClose();");
        });
    }

    // 接口回调
    public interface IJsbCallback {
        /**
         * Single method with no arguments and no result, so a lambda can implement the interface.
         */
        void callback(); // 空函数
    }

    //gravityengine
    public static void stat(String eventKey, String event_name, String paramString) throws JSONException {
        // Example: stat("ad", "scene", "shop") tracks event "ad" with properties {"scene":"shop"};
        // a JSONException from put reaches the caller.
        JSONObject jo = new JSONObject();
        jo.put(event_name, paramString);
        Log.d("###VideoShow", "### VideoShow data " + paramString);
        Log.d("###VideoShow", "### VideoShow event_name" + eventKey);
        GravityEngineHelper.getInstance().track(eventKey, jo);
    }

    //主线加载统计
    public static void MainLine(String eventKey, String event_name, String paramString) throws JSONException {
        // Same shape as stat: one event_name-to-paramString entry tracked under eventKey; only the
        // log tags differ.
        JSONObject jo = new JSONObject();
        jo.put(event_name, paramString);
        Log.d("###MainLineSuccess", "### MainLineSuccess data " + paramString);
        Log.d("###MainLineSuccess", "### MainLineSuccess event_name" + eventKey);
        GravityEngineHelper.getInstance().track(eventKey, jo);
    }

    //启动时间
    public static void StartedTime(String eventKey, String event_name, String paramString) throws JSONException {
        // Behaves like stat and MainLine apart from the log text.
        JSONObject jo  = new JSONObject();
        jo.put(event_name, paramString);
        Log.d("###StartedTime", "### VideoShow data " + paramString);
        Log.d("###StartedTime", "### VideoShow event_name" + eventKey);
        GravityEngineHelper.getInstance().track(eventKey, jo);
    }

    //网络断连
    public static void lossNetworkConn(){
        if (gameStarted){

        }
    }
    //网络连接成功
    public static void connNetworkSuccess(){
        if (gameStarted){

        }
    }



    public static void onGameStarted() {
        // Only lossNetworkConn and connNetworkSuccess read this flag.
        gameStarted = true;
    }

    public static void exitGame() {
        // Ends the whole process with status 0 straight away, without returning to the caller.
        System.exit(0);
    }
}
