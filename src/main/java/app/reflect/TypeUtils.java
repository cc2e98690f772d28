/*
 * Reflection helpers: one reduces a Type to its raw Class, and the other tells whether a class is
 * a primitive, String, Void or a boxed primitive.
 */
package app.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class TypeUtils {
    public static Class<?> getRawClass(Type type) {
        // Loops until a Class remains, unwrapping each ParameterizedType to its raw type, so
        // List<String> gives List. Wildcards, type variables and generic array types throw
        // IllegalArgumentException.
        while (true) {
            if (type instanceof Class) {
                return (Class)type;
            }
            if (type instanceof ParameterizedType) {
                type = ((ParameterizedType)type).getRawType();
                continue;
            }
            throw new IllegalArgumentException("TODO");
        }
    }

    public static boolean isSimpleType(Class<?> cls) {
        // Class.isPrimitive is also true for void.class, so both void and Void count as simple.
        if (cls.isPrimitive()) {
            return true;
        }
        if (cls.equals(String.class)) {
            return true;
        }
        if (cls.equals(Integer.class)) {
            return true;
        }
        if (cls.equals(Long.class)) {
            return true;
        }
        if (cls.equals(Double.class)) {
            return true;
        }
        if (cls.equals(Float.class)) {
            return true;
        }
        if (cls.equals(Boolean.class)) {
            return true;
        }
        if (cls.equals(Short.class)) {
            return true;
        }
        if (cls.equals(Character.class)) {
            return true;
        }
        if (cls.equals(Byte.class)) {
            return true;
        }
        if (cls.equals(Void.class)) {
            return true;
        }
        return false;
    }
}
