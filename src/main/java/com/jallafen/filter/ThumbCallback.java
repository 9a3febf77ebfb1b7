/*
 * Receives thumbnails, completion, cache misses, filter taps and device filter details from the
 * loader and the adapter.
 */
package com.jallafen.filter;

import android.graphics.Bitmap;

public interface ThumbCallback {
    void onThumbLoaded(Bitmap thumb, int position,String name);
    void onFinished(int size);
    void clearThumbList();
    void setFilter(int position);
    void addFilterInformation(String name,String type);
}
