package jp.co.cyberagent.android.gpuimage;

/**
 * Stands in for the GPU renderer's brightness filter (GPUImage 1.x): it holds its parameters and draws
 * nothing.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float mBrightness = 0.0f;

    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }
}
