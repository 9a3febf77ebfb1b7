package jp.co.cyberagent.android.gpuimage;

/**
 * Stands in for the GPU renderer's gamma filter (GPUImage 1.x): it draws nothing.
 */
public class GPUImageGammaFilter extends GPUImageFilter {
}
