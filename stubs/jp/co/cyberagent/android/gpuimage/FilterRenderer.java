package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Stands in for the GPU renderer's saved output: GL does not run here. GPUImageView.requestRender
 * puts its image in mBitmap once the renderer's enableSave is set.
 */
public class FilterRenderer {
    public static Bitmap mBitmap;
}
