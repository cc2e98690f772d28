/*
 * Singleton that runs SDK startup. It registers lifecycle trackers, reports the start, fetches an
 * init config through a verification request and then runs the init pipeline. The initialized flag
 * is handed to the pipeline through InitContext; this class only ever sets it false. Fetch
 * failures and pipeline failures take one path that clears the flag, unregisters the activity
 * tracker, tells the caller and reports the failure. Outside the phone environment, the whole
 * start is delayed by 600 ms on the main thread.
 */
package app.sdk.init;

import android.app.Application;
import android.content.Context;

import app.analytics.DeviceStateMonitor;
import app.analytics.PlayTimeTracker;
import app.init.handler.InitContext;
import app.init.handler.InitPipeline;
import app.lifecycle.ActivityMonitor;
import app.lifecycle.ActivityTracker;
import app.gardero.SdkLocator;
import b.b.a.a.d.request.VerificationRequest;
import app.util3.Logger;
import app.util3.MainThreadHandler;
import sdk.report.EventUploader;

import com.meta.android.mpg.initialize.InitCallback;
import com.meta.android.mpg.shared.data.model.InitConfig;
import com.meta.android.mpg.shared.data.model.ResultCallback;

import java.util.concurrent.atomic.AtomicBoolean;

class MetaInitializer implements Initializer {
    private static final String LOG_TAG = "fa";
    /**
     * Shared with the pipeline via InitContext; here it is only read by isInitialized and reset on
     * failure.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final VerificationRequest initFlow = new VerificationRequest();

    private MetaInitializer() {
    }

    private static class InstanceHolder {
        /**
         * Holder-class idiom: the JVM creates the instance when getInstance first touches this
         * class, and class initialisation makes it a single instance.
         */
        private static final MetaInitializer INSTANCE = new MetaInitializer();
    }

    public static MetaInitializer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * appId is accepted but not used anywhere in this path.
     */
    private void startInit(final Context context, final String appId, final InitCallback callback) {
        // Components are registered before the fetch, so they stay active even if init fails;
        // releaseResources only unregisters the activity tracker.
        initComponents(context);
        InitEvents.reportInitStart();
        initFlow.fetchVerification(new ResultCallback<InitConfig>() {
            @Override
            public void onSuccess(InitConfig config) {
                InitContext initContext = new InitContext(context, config, initialized, new InitCallback() {
                    @Override
                    public void onInitializeSuccess() {
                        if (callback != null) {
                            callback.onInitializeSuccess();
                        }
                    }

                    @Override
                    public void onInitializeFail(int failCode, String message) {
                        // Routes pipeline failures to the outer onFailure, so both kinds of
                        // failure share the same cleanup and reporting.
                        onFailure(failCode, message);
                    }
                });
                new InitPipeline().process(initContext);
            }

            @Override
            public void onFailure(int failCode, String message) {
                initialized.set(false);
                releaseResources();
                if (callback != null) {
                    callback.onInitializeFail(failCode, message);
                }
                // The failure event is sent after the caller has been notified.
                InitEvents.reportInitFail(String.valueOf(failCode), message);
            }
        });
    }

    /**
     * 初始化必要的组件
     */
    private void initComponents(Context context) {
        // Registration needs an Application; any other application context only logs a warning,
        // and init continues without the trackers.
        if (context.getApplicationContext() instanceof Application) {
            Application app = (Application) context.getApplicationContext();
            ActivityTracker.getInstance().register(app);
            ActivityMonitor.getInstance().register(app);
            if (SdkLocator.getHelper().isPhoneEnv()) {
                EventUploader.getInstance().register();
                DeviceStateMonitor.getInstance().start();
                // The previous session's play time is reported before tracking of the new session
                // starts.
                PlayTimeTracker.getInstance().reportPreviousSession();
                PlayTimeTracker.getInstance().start();
            }
        } else {
            Logger.warn(LOG_TAG, "Context is not an application");
        }
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        ActivityTracker.getInstance().unregister();
    }

    @Override
    public boolean isInitialized() {
        return this.initialized.get();
    }

    @Override
    public void initialize(Context context, String appId, InitCallback callback) {
        if (SdkLocator.getHelper().isPhoneEnv()) {
            startInit(context, appId, callback);
            Logger.debug("phone env");
        } else {
            Logger.debug("sandbox env");
            // Outside the phone environment, startup waits 600 ms on the main handler before
            // running the same path.
            MainThreadHandler.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startInit(context, appId, callback);
                }
            }, 600);
        }
    }
}
