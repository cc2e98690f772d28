package app.gardero;

import android.app.Activity;
import android.content.Context;

public interface SdkHelper {

    /**
     * 获取渠道包名
     *
     * @return 渠道包名
     */
    String getChannelPackage();

    boolean isInsideDataDir();

    void openView(Activity activity);

    boolean isReady();

    void initChannel(Context context);

    boolean isMetaBoxInstalled();

    boolean isOutsideDataDir();

    void init(Context context);

    /** The host app's SDK is present (running inside the host); when false the SDK uses token mode. */
    boolean isEnabled();

    /** Running on the phone itself, not inside the host's virtual environment. */
    boolean isPhoneEnv();

    boolean isVirtualEnv();

    boolean isSandbox();

    boolean isSystemRuntime();

    boolean getInternal();

    /** Runs the whole start (agreement, update, third SDKs) before the common steps. */
    boolean isFullInitEnabled();

    String getSelfPackageName();

    String getPackageName();

    boolean isOnlyIdDisabled();

    boolean isAccountHistoryEnabled();

    boolean isBlocked();

    boolean isSdkReady();

    boolean isAccountMode();

    boolean isRecommendSupported();

    boolean isRealNameRequired();

    boolean isAccountSwitchEnabled();

    boolean isSwitchAccountEnabled();

    boolean isUidReportEnabled();

    boolean isMetaApp();

    /** The host app is installed and new enough to authorize. */
    boolean isInstalled();

    /** The host app is installed but too old to authorize. */
    boolean isOldVersion();

    boolean isAppInstalled();

    boolean isQuickLoginAvailable();

    void openAuthorizePage(Activity activity);
}
