package app.util3;

/**
 * The SDK's own version, the one its requests to the host carry (10100 = 1.1.0).
 */
public final class SdkInfo {

    private static final int VERSION_CODE = 10100;
    private static final String VERSION_NAME = "1.1.0";

    private SdkInfo() {
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static int getSdkVersion() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    public static String getSdkVersionName() {
        return VERSION_NAME;
    }
}
