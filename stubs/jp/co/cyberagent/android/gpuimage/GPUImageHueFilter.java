package jp.co.cyberagent.android.gpuimage;

/**
 * Stands in for the GPU renderer's hue filter (GPUImage 1.x): it holds its parameters and draws
 * nothing.
 */
public class GPUImageHueFilter extends GPUImageFilter {
    private final float mHue = 90.0f;
}
