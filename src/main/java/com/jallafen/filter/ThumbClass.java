/*
 * Holds one row's data for ThumbAdapter: the thumbnail bitmap, which may be null, and its display
 * name.
 */
package com.jallafen.filter;

import android.graphics.Bitmap;

public class ThumbClass {
    public Bitmap thumb;
    public String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }
}
