package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Stands in for the GPU renderer's colour lookup-table filter (GPUImage 1.x): it holds its parameters and draws
 * nothing.
 */
public class GPUImageLookupFilter extends GPUImageFilter {
    private Bitmap mLookupTable;

    public void setBitmap(Bitmap lookupTable) {
        mLookupTable = lookupTable;
    }
}
