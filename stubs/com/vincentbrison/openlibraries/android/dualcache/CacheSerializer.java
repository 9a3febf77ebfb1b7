package com.vincentbrison.openlibraries.android.dualcache;

/**
 * Stands in for dualcache's CacheSerializer (the served 3.x has another API): turns a disk entry
 * into the text stored in its file and back.
 */
public interface CacheSerializer<T> {
    T fromString(String data);

    String toString(T object);
}
