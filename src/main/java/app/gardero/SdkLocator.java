/*
 * Supplies the SdkHelper in use, which is the DefaultSdkHelper instance.
 */
package app.gardero;

public class SdkLocator {

    public static SdkHelper getHelper() {
        // 默认的单例.
        return DefaultSdkHelper.getInstance();
    }
}
