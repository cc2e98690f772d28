package b.b.a.a.b;

import android.content.Context;
import android.util.Log;

import adnet.AdNetwork;
import app.gardero.SdkLocator;
import app.sdk.init.SdkInitializerProvider;
import b.b.a.a.b.c.c;
import sdk.core.SdkCore;

import com.meta.android.mpg.initialize.InitCallback;

/**
 * The SDK's facade for the game: init starts the SDK, and the ad calls show ads through the ad
 * network, whose callbacks are passed on as they come.
 */
public class a_2 {
    private static final String TAG = "MetaAdApi";

    private a_2() {
    }

    private static class InstanceHolder {
        private static final a_2 INSTANCE = new a_2();
    }

    public static a_2 a() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Stores the app key in SdkCore (sent as the appKey header), then runs the SDK's initialize;
     * its result goes to the callback.
     */
    public void c(Context context, String appKey, final c callback) {
        Log.d(TAG, "get().init appKey=" + appKey);
        SdkLocator.getHelper().initChannel(context);
        SdkCore.getInstance().init(context, appKey, SdkLocator.getHelper().getChannelPackage());
        SdkInitializerProvider.getInitializer().initialize(context, appKey, new InitCallback() {
            @Override
            public void onInitializeSuccess() {
                if (callback != null) {
                    callback.onInitSuccess();
                }
            }

            @Override
            public void onInitializeFail(int code, String message) {
                if (callback != null) {
                    callback.onInitFailed(code, message);
                }
            }
        });
    }

    /**
     * Interstitial ad at the given position.
     */
    public void a(int adPosId, final b.b.a.a.b.c.a_2 callback) {
        Log.d(TAG, "interstitial " + adPosId);
        AdNetwork.show(adPosId, new AdNetwork.Listener() {
            @Override
            public void onShow() {
                callback.onAdShow();
            }

            @Override
            public void onReward() {
            }

            @Override
            public void onClose() {
                callback.onAdClose();
            }

            @Override
            public void onShowFailed(int code, String message) {
                callback.onAdShowFailed(code, message);
            }
        });
    }

    /**
     * Video ad (reward or full screen, as the position is set up) at the given position. On close
     * onAdClose(Boolean) tells whether a reward came, then onAdClose() follows.
     */
    public void b(int adPosId, final b.b.a.a.b.c.a_2.a_3 callback) {
        Log.d(TAG, "video " + adPosId);
        AdNetwork.show(adPosId, new AdNetwork.Listener() {
            private boolean rewarded;

            @Override
            public void onShow() {
                callback.onAdShow();
            }

            @Override
            public void onReward() {
                rewarded = true;
                callback.onAdReward();
            }

            @Override
            public void onClose() {
                callback.onAdClose(rewarded);
                callback.onAdClose();
            }

            @Override
            public void onShowFailed(int code, String message) {
                callback.onAdShowFailed(code, message);
            }
        });
    }
}
