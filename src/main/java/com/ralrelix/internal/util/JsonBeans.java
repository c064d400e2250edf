/*
 * toJson converts recursively: plain values pass as they are, collections become arrays, and other
 * objects become objects keyed by their getters. fromJson needs a no-arg constructor and hands
 * each key and value to BeanSetterInvoker. Reflection and JSON errors in either direction surface
 * as IllegalArgumentException.
 */
package com.ralrelix.internal.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;

/**
 * Turns beans into JSON through their getters, and JSON objects into beans through their setters.
 */
public final class JsonBeans {

    public static Object toJson(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        try {
            if (value instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object element : (Collection<?>) value) {
                    array.put(toJson(element));
                }
                return array;
            }
            JSONObject json = new JSONObject();
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                // Only public getX methods without parameters count, so isX methods,
                // Sighting.giveDate and GeoFencePolygon.getLocationAtIndex are not written; the
                // Object check skips getClass.
                if (name.startsWith("get") && name.length() > 3 && method.getParameterTypes().length == 0
                        && method.getDeclaringClass() != Object.class) {
                    // The key is the name after get with its first letter lowered, e.g.
                    // getReceiverUuid gives receiverUuid and getFix_time gives fix_time. A null
                    // value makes org.json drop the key.
                    json.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), toJson(method.invoke(value)));
                }
            }
            return json;
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot write " + value.getClass().getName() + " as JSON", e);
        }
    }

    public static <T> T fromJson(JSONObject json, Class<T> type) {
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            BeanSetterInvoker<T> invoker = new BeanSetterInvoker<>(type);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                // JSONObject.NULL becomes Java null before the setter call.
                invoker.setIfNotNull(bean, key, value == JSONObject.NULL ? null : value);
            }
            return bean;
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read " + type.getName() + " from JSON", e);
        }
    }
}
