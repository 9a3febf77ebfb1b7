package jp.co.cyberagent.android.gpuimage;

/**
 * Stands in for the GPU renderer's gamma filter (GPUImage 1.x): it holds its parameters and draws
 * nothing.
 */
public class GPUImageGammaFilter extends GPUImageFilter {
    private final float mGamma = 1.2f;
}
