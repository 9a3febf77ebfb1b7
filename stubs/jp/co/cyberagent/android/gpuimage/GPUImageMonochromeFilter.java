package jp.co.cyberagent.android.gpuimage;

/**
 * Stands in for the GPU renderer's monochrome filter (GPUImage 1.x): it holds its parameters and draws
 * nothing.
 */
public class GPUImageMonochromeFilter extends GPUImageFilter {
    private final float mIntensity;
    private final float[] mColor;

    public GPUImageMonochromeFilter(float intensity, float[] color) {
        mIntensity = intensity;
        mColor = color;
    }
}
