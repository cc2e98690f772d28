/*
 * Public entry point that exposes the package-private singleton only through the Initializer
 * interface.
 */
package app.sdk.init;

public class SdkInitializerProvider {

    public static Initializer getInitializer() {
        return MetaInitializer.getInstance();
    }
}
