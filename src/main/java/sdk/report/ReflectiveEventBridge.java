/*
 * Reaches an event API and an A/B test API through reflection. Classes are loaded by name with the
 * inherited loadClass, and the resolved classes, constructors and methods are cached in fields
 * after first use. newEvent builds an event object. For host version codes from 2470000 up to but
 * not including 3000000 it uses a three-argument constructor, and otherwise a two-argument one.
 * sendEvent passes that object to a static kind method, puts the parameters on the returned
 * builder and sends it.
 */
package sdk.report;

import app.gardero.GardeRoProvider;
import app.gardero.ReflectiveLoader;
import app.util3.Logger;
import app.util3.StringDecoder;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public final class ReflectiveEventBridge extends ReflectiveLoader {

    /**
     * Created on the first getInstance call under a class lock; later calls return the same
     * instance.
     */
    private static ReflectiveEventBridge instance;

    public static final String abTestClassName = StringDecoder.decode("");
    public static final String eventClassName = StringDecoder.decode("");
    public static final String kindClassName = StringDecoder.decode("");
    public static final String sendClassName = StringDecoder.decode("");

    private Class bridgeClass;
    private Class<?> builderClass;
    private Class<?> eventClass;
    private Constructor eventConstructor;
    private Method kindMethod;
    private Method putMethod;
    private Method sendMethod;

    private Class<?> abTestClass;
    private Method abTestMethod;

    public static ReflectiveEventBridge getInstance() {
        if (instance == null) {
            synchronized (ReflectiveEventBridge.class) {
                if (instance == null) {
                    instance = new ReflectiveEventBridge();
                }
            }
        }
        return instance;
    }

    /**
     * Resolves getValue(String, Object) once, makes it accessible, and invokes it with the class
     * object as the target. Lookup and invocation failures propagate as checked exceptions, which
     * ControlFlags turns into false.
     */
    public <T> Object getAbTestValue(String key, T defaultValue) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (abTestClass == null || abTestMethod == null) {
            Logger.debug("abtest get ");
            abTestClass = loadClass(abTestClassName);
            abTestMethod = abTestClass.getDeclaredMethod("getValue", String.class, Object.class);
            abTestMethod.setAccessible(true);
        }
        return abTestMethod.invoke(abTestClass, key, defaultValue);
    }

    /**
     * Returns null when the class can't be loaded or construction fails; errors are printed, not
     * thrown. The constructor is cached on first use, so the version check picks the signature
     * only once per instance. For example, 2500000 constructs with (id, label, false) and 3000000
     * with (id, label).
     */
    public Object newEvent(String eventId, String label) {
        Object event = null;
        try {
            if (eventClass == null) {
                eventClass = loadClass(eventClassName);
            }
            if (eventClass == null) {
                return null;
            }
            int currentVersionCode = GardeRoProvider.getSdk().getVersionCode();
            //兼容2470000
            if (currentVersionCode < 3000000 && currentVersionCode >= 2470000) {
                if (eventConstructor == null) {
                    eventConstructor = eventClass.getDeclaredConstructor(String.class, String.class, boolean.class);
                }
                event = eventConstructor.newInstance(eventId, label, false);
            } else {
                if (eventConstructor == null) {
                    eventConstructor = eventClass.getDeclaredConstructor(String.class, String.class);
                    Logger.debug("event constructor ---- get");
                }
                event = eventConstructor.newInstance(eventId, label);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return event;
    }

    /**
     * Both classes are loaded together whenever either is missing, and the method returns silently
     * if either is still null. Method lookup and invocation failures propagate to the caller,
     * which CachingEventReporter catches so it can cache the event.
     */
    public void sendEvent(Object event, Map<String, Object> params) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        if (bridgeClass == null || builderClass == null) {
            bridgeClass = loadClass(kindClassName);
            builderClass = loadClass(sendClassName);

            Logger.debug("", eventClass != null, bridgeClass != null);
        }

        if (bridgeClass == null || builderClass == null) {
            return;
        }

        // kind is looked up with eventClass as its parameter type, so newEvent must have resolved
        // the event class before the first send.
        if (kindMethod == null || putMethod == null && sendMethod == null) {
            Logger.debug("medhod === get", kindMethod, putMethod, sendMethod);
            kindMethod = bridgeClass.getDeclaredMethod("kind", eventClass);
            putMethod = builderClass.getDeclaredMethod("put", Map.class);
            sendMethod = builderClass.getDeclaredMethod("send");
            AccessibleObject.setAccessible(new AccessibleObject[]{putMethod, sendMethod, kindMethod}, true);
        }
        // kind is invoked statically to obtain a builder. put's return value replaces the builder
        // reference before send is called on it.
        Object builder = kindMethod.invoke(null, event);
        builder = putMethod.invoke(builder, params);
        sendMethod.invoke(builder);
    }
}
