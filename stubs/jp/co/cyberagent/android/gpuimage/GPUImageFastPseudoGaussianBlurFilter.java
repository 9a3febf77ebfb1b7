package jp.co.cyberagent.android.gpuimage;

/**
 * Stands in for the GPU renderer's fast blur filter (GPUImage 1.x): it draws
 * nothing.
 */
public class GPUImageFastPseudoGaussianBlurFilter extends GPUImageFilter {
}
