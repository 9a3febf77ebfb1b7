package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/**
 * Stands in for the GPU renderer's vignette filter (GPUImage 1.x): it holds its parameters and draws
 * nothing.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    private final PointF mVignetteCenter;
    private final float[] mVignetteColor;
    private final float mVignetteStart;
    private final float mVignetteEnd;

    public GPUImageVignetteFilter(PointF vignetteCenter, float[] vignetteColor, float vignetteStart, float vignetteEnd) {
        mVignetteCenter = vignetteCenter;
        mVignetteColor = vignetteColor;
        mVignetteStart = vignetteStart;
        mVignetteEnd = vignetteEnd;
    }
}
