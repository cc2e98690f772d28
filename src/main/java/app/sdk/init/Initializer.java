/*
 * Contract for SDK startup: initialize starts the work and reports through InitCallback, and
 * isInitialized reads the current state.
 */
package app.sdk.init;

import android.content.Context;

import com.meta.android.mpg.initialize.InitCallback;

public interface Initializer {

    /**
     * 是否已初始化完成
     */
    boolean isInitialized();
    void initialize(Context context, String appId, InitCallback callback);
}
