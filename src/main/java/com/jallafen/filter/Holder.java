/*
 * Plain holder that groups a thumbnail bitmap with its name and position.
 */
package com.jallafen.filter;

import android.graphics.Bitmap;

public class Holder {
    Bitmap thumb;
    String name;
    int position;
}
