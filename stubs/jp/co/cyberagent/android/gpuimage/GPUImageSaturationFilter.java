package jp.co.cyberagent.android.gpuimage;

/**
 * Stands in for the GPU renderer's saturation filter (GPUImage 1.x): it holds its parameters and draws
 * nothing.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {
    private float mSaturation = 1.0f;

    public void setSaturation(float saturation) {
        mSaturation = saturation;
    }
}
