package jp.co.cyberagent.android.gpuimage;

/**
 * Stands in for the GPU renderer's hue filter (GPUImage 1.x): it draws nothing.
 */
public class GPUImageHueFilter extends GPUImageFilter {
}
