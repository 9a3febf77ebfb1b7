package jp.co.cyberagent.android.gpuimage;

/**
 * Stands in for the GPU renderer's sharpen filter (GPUImage 1.x): it holds its parameters and draws
 * nothing.
 */
public class GPUImageSharpenFilter extends GPUImageFilter {
    private float mSharpness = 0.0f;

    public void setSharpness(float sharpness) {
        mSharpness = sharpness;
    }
}
