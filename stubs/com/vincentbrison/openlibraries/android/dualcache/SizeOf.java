package com.vincentbrison.openlibraries.android.dualcache;

/**
 * Stands in for dualcache's SizeOf (the served 3.x has another API): the cost of one RAM entry.
 */
public interface SizeOf<T> {
    int sizeOf(T object);
}
