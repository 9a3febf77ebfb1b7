package jp.co.cyberagent.android.gpuimage;

import java.util.List;

/**
 * Stands in for the GPU renderer's filter chain (GPUImage 1.x): it holds its filters in order and
 * draws nothing.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> mFilters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        // A null list stays null here, unlike GPUImage, which substitutes an empty list.
        mFilters = filters;
    }
}
