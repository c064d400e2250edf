/*
 * Stores an array as a JSON array string and reads it back as an array of the given array type's
 * component type. Subclasses choose the key from the value being written; read takes the key from
 * its caller.
 */
package com.ralrelix.internal.persistance;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * One array value kept in SharedPreferences as a JSON array; subclasses name its key.
 */
public abstract class SharedPreferenceValue {
    private final SharedPreferences prefs;
    private final Class<?> type;

    protected SharedPreferenceValue(SharedPreferences prefs, Class<?> type) {
        this.prefs = prefs;
        this.type = type;
    }

    public abstract Object getKey(Object value);

    /**
     * type must be an array class, since its component type sizes the new array. Each element goes
     * in exactly as JSONArray returns it, so it must fit that component type. Missing or
     * unparseable text gives null.
     */
    public final Object read(String key) {
        String text = prefs.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            JSONArray json = new JSONArray(text);
            Object array = Array.newInstance(type.getComponentType(), json.length());
            for (int i = 0; i < json.length(); i++) {
                Array.set(array, i, json.get(i));
            }
            return array;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Writes with commit, which is synchronous and reports failure; a false result becomes an
     * IOException. getKey is called again for the message, so it should give the same key for the
     * same value.
     */
    public final void write(Object value) throws IOException {
        JSONArray json = new JSONArray();
        for (int i = 0; i < Array.getLength(value); i++) {
            json.put(Array.get(value, i));
        }
        if (!prefs.edit().putString(String.valueOf(getKey(value)), json.toString()).commit()) {
            throw new IOException("Could not write " + getKey(value));
        }
    }
}
