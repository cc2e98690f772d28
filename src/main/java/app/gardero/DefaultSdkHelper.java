/*
 * Default SdkHelper: a lazily created singleton that answers the interface's many environment and
 * feature questions from a few sources. Channel data comes from ChannelPackageUtil, install and
 * version checks from SdkUtils, initialisation state from SdkInitializerProvider and account mode
 * from NetworkConfig. Most flags are thin aliases: the virtual-environment ones return
 * isVirtualEnv, the phone ones return its negation, and the account ones return isAccountMode.
 * Changing one base check therefore changes many answers at once.
 */
package app.gardero;

import android.app.Activity;
import android.content.Context;

import app.sdk.init.SdkInitializerProvider;
import app.util3.AppContext;
import b.b.a.a.d.server.NetworkConfig;

final class DefaultSdkHelper implements SdkHelper {

    /**
     * Class initialisation of Holder creates the single instance on the first call, with no
     * explicit locking.
     */
    public static DefaultSdkHelper getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public String getChannelPackage() {
        return ChannelPackageUtil.getChannelPackage();
    }

    @Override
    public boolean isInsideDataDir() {
        return ChannelPackageUtil.isInsideDataDir();
    }

    @Override
    public void openView(Activity activity) {
        SdkUtils.openView(activity);
    }

    @Override
    public boolean isReady() {
        return SdkUtils.isSdkReady();
    }

    @Override
    public void initChannel(Context context) {
        // Resolving here recomputes both the cached channel package and the insideDataDir flag
        // that isInsideDataDir reports.
        ChannelPackageUtil.resolveChannelPackage(context);
    }

    @Override
    public boolean isMetaBoxInstalled() {
        return SdkUtils.isMetaBoxInstalled();
    }

    @Override
    public boolean isOutsideDataDir() {
        return !isInsideDataDir();
    }

    @Override
    public void init(Context context) {
        // init does nothing beyond channel resolution, so isInsideDataDir only means something
        // after init, initChannel or a getChannelPackage call.
        initChannel(context);
    }

    @Override
    public boolean isEnabled() {
        return isVirtualEnv();
    }

    @Override
    public boolean isPhoneEnv() {
        return !isVirtualEnv();
    }

    /**
     * Inside the host's virtual environment the data dir belongs to the host, so the channel
     * package is not the app's own.
     */
    @Override
    public boolean isVirtualEnv() {
        // A null context counts as not virtual, so before AppContext is set every phone-side flag
        // reads true.
        Context context = AppContext.getContext();
        // Example: if the cache dir yields a package other than the one getPackageName returns,
        // this is true. When the own-package fallback was taken, the two match and it is false.
        return context != null && !context.getPackageName().equals(getChannelPackage());
    }

    @Override
    public boolean isSandbox() {
        return isVirtualEnv();
    }

    @Override
    public boolean isSystemRuntime() {
        return isPhoneEnv();
    }

    @Override
    public boolean getInternal() {
        return isVirtualEnv();
    }

    @Override
    public boolean isFullInitEnabled() {
        return isPhoneEnv();
    }

    @Override
    public String getSelfPackageName() {
        return getChannelPackage();
    }

    @Override
    public String getPackageName() {
        return getChannelPackage();
    }

    @Override
    public boolean isOnlyIdDisabled() {
        return !isEnabled();
    }

    @Override
    public boolean isAccountHistoryEnabled() {
        return isAccountMode();
    }

    @Override
    public boolean isBlocked() {
        // Fixed at false: this helper never reports blocked.
        return false;
    }

    @Override
    public boolean isSdkReady() {
        // Reports the local initialiser's state. isReady is different: it asks BoxChecker for a
        // version check through SdkUtils.
        return SdkInitializerProvider.getInitializer().isInitialized();
    }

    @Override
    public boolean isAccountMode() {
        // Token mode in the network config decides every account-history and account-switch flag.
        return NetworkConfig.getInstance().isTokenMode();
    }

    @Override
    public boolean isRecommendSupported() {
        return isPhoneEnv();
    }

    @Override
    public boolean isRealNameRequired() {
        return isEnabled();
    }

    @Override
    public boolean isAccountSwitchEnabled() {
        return isAccountMode();
    }

    @Override
    public boolean isSwitchAccountEnabled() {
        return isAccountMode();
    }

    @Override
    public boolean isUidReportEnabled() {
        return isPhoneEnv();
    }

    @Override
    public boolean isMetaApp() {
        return isEnabled();
    }

    @Override
    public boolean isInstalled() {
        return isReady();
    }

    @Override
    public boolean isOldVersion() {
        // Installed but failing the version check counts as old. isInstalled and
        // isQuickLoginAvailable use the version check alone.
        return isMetaBoxInstalled() && !isReady();
    }

    @Override
    public boolean isAppInstalled() {
        return isMetaBoxInstalled();
    }

    @Override
    public boolean isQuickLoginAvailable() {
        return isReady();
    }

    @Override
    public void openAuthorizePage(Activity activity) {
        openView(activity);
    }

    private static class Holder {
        // lazy holder.
        private static final DefaultSdkHelper INSTANCE = new DefaultSdkHelper();
    }
}
