package jp.co.cyberagent.android.gpuimage;

/**
 * Stands in for the GPU renderer's contrast filter (GPUImage 1.x): it holds its parameters and draws
 * nothing.
 */
public class GPUImageContrastFilter extends GPUImageFilter {
    private float mContrast = 1.2f;

    public void setContrast(float contrast) {
        mContrast = contrast;
    }
}
