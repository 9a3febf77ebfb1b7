/*
 * Handles only byte[], as a JSON array of numbers, where dualcache's version maps any class
 * through Jackson.
 */
package com.vincentbrison.openlibraries.android.dualcache;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stands in for dualcache's JsonSerializer (the served 3.x has another API): stores a byte[] disk
 * entry as a JSON array of numbers, the only type the app gives it.
 */
public class JsonSerializer<T> implements CacheSerializer<T> {

    private final Class<T> mClass;

    public JsonSerializer(Class<T> clazz) {
        mClass = clazz;
    }

    @Override
    public T fromString(String data) {
        try {
            JSONArray array = new JSONArray(data);
            byte[] bytes = new byte[array.length()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) array.getInt(i);
            }
            return mClass.cast(bytes);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString(T object) {
        JSONArray array = new JSONArray();
        for (byte b : (byte[]) object) {
            array.put(b);
        }
        return array.toString();
    }
}
