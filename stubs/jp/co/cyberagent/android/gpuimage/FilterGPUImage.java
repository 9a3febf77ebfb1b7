package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stands in for the GPU renderer's off-screen filtering (GPUImage 1.x): GL does not run here, so
 * getBitmapWithFilterApplied hands back the image it was given.
 */
public class FilterGPUImage {

    private Bitmap mImage;
    private GPUImageFilter mFilter;

    public FilterGPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        mImage = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    public void requestRender() {
    }

    /**
     * Returns the unfiltered input; GPUImage's method of this name renders it through the filter.
     */
    public Bitmap getBitmapWithFilterApplied() {
        return mImage;
    }
}
