/*
 * Reaches classes that live in a found context's class loader by reflection, and only while the
 * SdkHelper reports running inside the data dir. getContext finds that context by scanning live
 * views and keeps it in a weak reference. Every other call loads classes through that context's
 * loader, so each one gives null, false or a fallback value when no context is found. Actions
 * fetch a service object from a provider's INSTANCE and invoke a named method on it. Common params
 * and version data are cached after the first successful read, and reflective exceptions are
 * caught and logged rather than passed to callers.
 */
package app.gardero;

import android.content.Context;
import android.view.View;

import app.util3.Logger;
import app.util3.StringDecoder;
import app.util3.ViewScanner;

import sdk.core.SdkCore;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Map;

final class GardeRoImpl implements GardeRo {

    private static final String TAG = "fsasGG";
    /**
     * Text that findContext searches for in each view's toString; this is one of the two ways a
     * view qualifies.
     */
    private static final String VIEW_MARKER = StringDecoder.decode("");

    private static final String HOME_CLASS = StringDecoder.decode("");
    private static final String LOGIN_CLASS = StringDecoder.decode("");

    static {
        StringDecoder.decode("");
    }

    private static final String VERSION_CLASS = StringDecoder.decode("");
    private static final String PROVIDER_CLASS = StringDecoder.decode("");
    /**
     * Prefix matched against a view context's toString; this is the other qualifying test in
     * findContext.
     */
    private static final String CONTEXT_PREFIX = StringDecoder.decode("");
    private static final String COMMON_PARAMS_CLASS = StringDecoder.decode("");

    /**
     * Zero and null mean not loaded yet. The version getters reload while they stay that way, so a
     * failed load is retried on each call.
     */
    private int versionCode;
    private String versionName;
    /**
     * Weak so the found context can be collected; getContext searches again once it has been
     * cleared.
     */
    private WeakReference<Context> contextRef;
    private Map<String, Object> commonParams;

    private GardeRoImpl() {
    }

    public static GardeRoImpl getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public Context getContext() {
        SdkHelper helper = SdkLocator.getHelper();
        // Outside the data dir no context is given, so every reflective path below returns its
        // fallback value.
        if (!helper.isInsideDataDir()) {
            return null;
        }
        // A null result from findContext is also wrapped, so a failed search is repeated on the
        // next call.
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference<>(findContext());
        }
        return contextRef.get();
    }

    @Override
    public Map<String, Object> getCommonParams() {
        // An empty map is treated like a missing one and fetched again.
        if (commonParams != null && !commonParams.isEmpty()) {
            return commonParams;
        }
        try {
            Class<?> clazz = loadClass(COMMON_PARAMS_CLASS);
            Method method = clazz.getMethod("getCommonParams", boolean.class);
            // This is a static call (null receiver) with true as its only argument, and the
            // returned map is stored as the cache.
            commonParams = (Map<String, Object>) method.invoke(null, true);
            return commonParams;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(TAG, "getCommonParams Exception", e.toString());
            return null;
        }
    }

    @Override
    public boolean switchToLoginPage() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        try {
            Class<?> loginClz = loadClass(LOGIN_CLASS);
            Method gotoLogin = loginClz.getMethod("gotoLogin", Context.class, String.class);
            // The service instance is looked up from the provider on each call, not cached.
            Object service = getService(loginClz);
            // The name passed to gotoLogin comes from SdkCore, not from the channel package.
            String name = SdkCore.getInstance().getPackageName();
            gotoLogin.invoke(service, context, name);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "invokeLogin Exception", e.toString());
        }
        return false;
    }

    @Override
    public boolean invokeGoHome() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        try {
            Class<?> homeClz = loadClass(HOME_CLASS);
            Method method = homeClz.getMethod("goHome", Context.class);
            Object service = getService(homeClz);
            method.invoke(service, context);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "invokeGoHome Exception", e.toString());
        }
        return false;
    }

    // kotlin Function1 的代理，invoke 时返回第一个参数.
    static class RefreshCallbackHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // data stays null for every method other than invoke, and also when reading args[0]
            // throws, since that exception is caught here.
            Object data = null;
            try {
                String methodName = method.getName();
                if ("invoke".equals(methodName)) {
                    data = args[0];
                    return data;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

    }

    @Override
    public boolean invokeRefreshUserInfo() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        try {
            RefreshCallbackHandler callbackHandler = new RefreshCallbackHandler();
            Class<?> loginClz = loadClass(LOGIN_CLASS);
            // Function1 is loaded through the context loader so that the proxy interface is the
            // exact parameter type getMethod must match for refreshUserInfo.
            Class<?> functionClz = loadClass("kotlin.jvm.functions.Function1");
            ClassLoader classLoader = context.getClassLoader();
            Object callbackProxy = Proxy.newProxyInstance(classLoader, new Class[]{functionClz}, callbackHandler);
            Method method = loginClz.getMethod("refreshUserInfo", functionClz);
            Object service = getService(loginClz);
            method.invoke(service, callbackProxy);
            // true means the call returned without an exception; any refreshed data goes to the
            // proxy's invoke and is not read here.
            Logger.log(TAG, "refreshUserInfo invoke");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "invokeMetaRefreshUserInfo Exception", e.toString());
        }
        return false;
    }

    @Override
    public int getVersionCode() {
        SdkHelper helper = SdkLocator.getHelper();
        if (!helper.isInsideDataDir()) {
            // Outside the data dir, a fixed large code is returned and the version class is not
            // read.
            return 9999999;
        }
        if (versionCode == 0) {
            loadVersionInfo();
        }
        return versionCode;
    }

    @Override
    public String getVersionName() {
        SdkHelper helper = SdkLocator.getHelper();
        if (helper.isOutsideDataDir()) {
            // isOutsideDataDir is the negation of the check in getVersionCode, so both getters
            // agree; outside, the name is empty.
            return "";
        }
        if (versionName == null) {
            loadVersionInfo();
        }
        return versionName;
    }

    /**
     * The region among the host's common params, or null outside the host.
     */
    @Override
    public String getRegion() {
        Map<String, Object> params = getCommonParams();
        Object region = params == null ? null : params.get("region");
        // Any non-null region value is converted with String.valueOf.
        return region == null ? null : String.valueOf(region);
    }

    /**
     * Reads two public static fields of the version class into the caches and returns false on any
     * reflective failure. versionCode is stored before the name is read, so a failure at that
     * point can leave the code set while versionName stays null.
     */
    public boolean loadVersionInfo() {
        try {
            Class<?> versionClz = loadClass(VERSION_CLASS);
            Field field = versionClz.getField("META_VERSION_CODE");
            Field field1 = versionClz.getField("META_VERSION_NAME");

            versionCode = field.getInt(null);
            Object versionObject = field1.get(null);
            versionName = String.valueOf(versionObject);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "invokeMetaConfig Exception", e.toString());
        }
        return false;
    }

    /**
     * Loads the class through the found context's loader without initialising it, and returns null
     * when no context is found.
     */
    private Class<?> loadClass(String name) throws ClassNotFoundException {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return Class.forName(name, false, context.getClassLoader());
    }

    /**
     * The provider class exposes a static INSTANCE and a get(Class) lookup; this returns whatever
     * get yields for the requested class, or null without a context.
     */
    private Object getService(Class<?> clazz) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        // The provider class and its members are resolved again on each call; nothing here is
        // cached.
        Class<?> providerClz = Class.forName(PROVIDER_CLASS, false, context.getClassLoader());
        Method get = providerClz.getMethod("get", Class.class);
        Object instance = providerClz.getField("INSTANCE").get(null);
        return get.invoke(instance, clazz);
    }

    /**
     * Walks the current view list in order and returns the context of the first view that
     * qualifies. A view qualifies if its text contains VIEW_MARKER, or if its context's text
     * starts with CONTEXT_PREFIX. It returns null when nothing matches or scanning throws.
     */
    private Context findContext() {
        try {
            ArrayList<View> views = ViewScanner.getViews();
            // A null list means nothing could be scanned; getContext will search again on its next
            // call.
            if (views == null) {
                Logger.log(TAG + "\u6ca1\u6709\u62ff\u5230\u7684view\u5217\u8868");
                return null;
            }
            for (View view : views) {
                Context rootContext = view.getContext();
                String viewStr = view.toString();
                boolean contains = viewStr.contains(VIEW_MARKER);
                // && binds tighter than ||, so a view matches on the marker alone, or on a
                // non-null context that has the prefix.
                if (contains || rootContext != null && rootContext.toString().startsWith(CONTEXT_PREFIX)) {
                    Logger.log(TAG, VIEW_MARKER, view.toString());
                    return view.getContext();
                }
            }
        } catch (Exception ex) {
            Logger.log("fetchContext Exception", ex.toString());
        }
        return null;
    }

    private static class Holder {
        private static final GardeRoImpl INSTANCE = new GardeRoImpl();
    }
}
