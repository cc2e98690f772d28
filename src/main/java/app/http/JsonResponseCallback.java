/*
 * Parses a response by reading the concrete type argument T from the subclass's generic superclass
 * and passing it to JsonUtil.fromJson. This only works when the subclass that extends this class
 * names a concrete type for T.
 */
package app.http;

import app.util3.JsonUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 返回的json数据解析为实体类
 */
public abstract class JsonResponseCallback<T> extends ResponseCallback<T> {

    @Override
    public T parseResponse(String response) {
        T entityBean = null;

        try {
            // The type comes from the direct subclass, so a subclass that leaves T generic, or a
            // deeper subclass, makes this cast or lookup throw.
            Type type = ((ParameterizedType) this.getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0];
            entityBean = (T) JsonUtil.fromJson(response, type);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure leaves the result null, which ParseTask turns into error 477.
        return entityBean;
    }

}
