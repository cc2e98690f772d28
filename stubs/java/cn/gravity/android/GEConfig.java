// Stand-in for the analytics SDK's configuration (the SDK is not served here): only the members the
// project calls. One config per access token, holding the mode and the multi-process switch.
package cn.gravity.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GEConfig {

    public enum ModeEnum {
        NORMAL, DEBUG
    }

    private static final Map<String, GEConfig> CONFIGS = new HashMap<>();

    final Context context;
    final String accessToken;
    ModeEnum mode = ModeEnum.NORMAL;
    boolean multiProcess;

    private GEConfig(Context context, String accessToken) {
        this.context = context == null ? null : context.getApplicationContext();
        this.accessToken = accessToken;
    }

    public static synchronized GEConfig getInstance(Context context, String accessToken) {
        GEConfig config = CONFIGS.get(accessToken);
        if (config == null) {
            config = new GEConfig(context, accessToken);
            CONFIGS.put(accessToken, config);
        }
        return config;
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }

    public void setMultiProcess(boolean multiProcess) {
        this.multiProcess = multiProcess;
    }
}
