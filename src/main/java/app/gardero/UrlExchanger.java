/*
 * Passes URLs to the exchange and check methods of a helper class found through the GardeRo
 * context's loader. The class and both Method objects are looked up on first use and kept in
 * fields that exchange and checkUrl share, so whichever runs first loads the class for the other.
 * Both invoke static methods with the URL and log any reflective exception.
 */
package app.gardero;

import app.util3.DebugLog;
import app.util3.StringDecoder;

import java.lang.reflect.Method;

public class UrlExchanger extends ReflectiveLoader {

    // 通过反射调用其 exchange 与 check 方法的类.
    private static final String HELPER_CLASS = StringDecoder.decode("");

    /**
     * Stays null while no context is available, so the class load is retried on later calls.
     */
    private Class<?> helperClass;
    private Method exchangeMethod;
    private Method checkMethod;

    public static UrlExchanger getInstance() {
        return Holder.INSTANCE;
    }

    public String exchange(String url) {
        try {
            // Load class.
            if (helperClass == null) {
                helperClass = loadClass(HELPER_CLASS);
            }
            // getDeclaredMethod with setAccessible allows a non-public static method to be called.
            if (helperClass != null && exchangeMethod == null) {
                exchangeMethod = helperClass.getDeclaredMethod("exchange", String.class);
                exchangeMethod.setAccessible(true);
            }
            // invoke.
            Object object = null;
            if (exchangeMethod != null) {
                object = exchangeMethod.invoke(null, url);
            }
            // The result is null when the class or method is missing, when exchange returns null,
            // or after any exception; otherwise it is the returned object's toString.
            return object != null ? object.toString() : null;
        } catch (Exception e) {
            DebugLog.logException(e, "exchange reflect exception.");
        }
        return null;
    }

    public boolean checkUrl(String url) {
        try {
            if (helperClass == null) {
                helperClass = loadClass(HELPER_CLASS);
            }
            if (helperClass != null && checkMethod == null) {
                checkMethod = helperClass.getDeclaredMethod("check", String.class);
                checkMethod.setAccessible(true);
            }
            // invoke.
            if (checkMethod != null) {
                // The check's return value is ignored. true only means no exception was thrown,
                // which includes the case where no method could be found.
                checkMethod.invoke(null, url);
            }
            return true;
        } catch (Exception e) {
            DebugLog.logException(e, "checkUrl reflect exception.");
        }
        return false;
    }

    private static class Holder {
        private static final UrlExchanger INSTANCE = new UrlExchanger();
    }
}
