/*
 * Holds a GPUImage filter that pairs a caller-given fragment shader with the default vertex shader
 * and keeps a fixed-size array of extra texture bitmaps, which destroy recycles.
 */
package com.jallafen.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A preset filter: one fragment shader over the photo and a number of extra textures.
 * bitmaps[i] is the texture read by the shader's sampler inputImageTexture(i + 2), so a shader
 * with inputImageTexture2 to 6 is made with textures = 5.
 */
public class InstaFilter extends GPUImageFilter {

    /**
     * Length is fixed by the constructor's textures count, and every slot starts null until
     * filled.
     */
    protected Bitmap[] bitmaps;

    public InstaFilter(String fragmentShader, int textures) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        bitmaps = new Bitmap[textures];
    }

    /**
     * Frees the textures; the filter is not used again afterwards.
     */
    public void destroy() {
        // Skips empty and already recycled slots and nulls each one, so a second call finds
        // nothing left to recycle.
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                bitmaps[i].recycle();
            }
            bitmaps[i] = null;
        }
    }
}
