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
}
