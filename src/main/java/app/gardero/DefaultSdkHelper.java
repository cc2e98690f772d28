package app.gardero;

import android.app.Activity;
import android.content.Context;

final class DefaultSdkHelper implements SdkHelper {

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

    private static class Holder {
        // lazy holder.
        private static final DefaultSdkHelper INSTANCE = new DefaultSdkHelper();
    }
}
