/*
 * Supplies the GPUImage adjustment filters. showDialog returns a fixed list of nine FilterType
 * values. createFilterForType or createCustomTypeFilter turns one of those types into a configured
 * GPUImageFilter. FilterAdjuster then maps a 0..100 seek bar value onto that filter's single
 * parameter. LOOKUP_AMATORKA is the only type that needs a bitmap, so it is absent from the list
 * and can only be built through createCustomTypeFilter.
 */
package com.jallafen.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFastPseudoGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * The GPUImage filters offered after the built-in and downloaded ones, and the seek bar adjusters
 * for them. A downloaded pack names its filter by a FilterType name in info.json's filter_type.
 */
public class GPUImageFilterTools {

    /**
     * Every caller only takes the returned list, so no dialog is shown and the listener is never
     * called.
     */
    public static FilterList showDialog(final Context context, final OnGpuImageFilterChosenListener listener) {
        // A new FilterList and LinkedList are made on every call, so a caller that edits the
        // returned list does not affect later calls.
        FilterList filters = new FilterList();
        // Callers receive the types in exactly this order. LOOKUP_AMATORKA is left out, and
        // createFilterForType has no case for it, so it would throw.
        Collections.addAll(filters.filters, FilterType.CONTRAST, FilterType.BRIGHTNESS, FilterType.SATURATION,
                FilterType.SHARPEN, FilterType.GAMMA, FilterType.HUE, FilterType.MONOCHROME, FilterType.VIGNETTE,
                FilterType.GAUSSIAN_BLUR);
        return filters;
    }

    public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        // context is never read. A null type throws NullPointerException at the switch, and
        // LOOKUP_AMATORKA falls through to the default throw.
        switch (type) {
            case CONTRAST:
                return new GPUImageContrastFilter();
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case SATURATION:
                return new GPUImageSaturationFilter();
            case SHARPEN:
                return new GPUImageSharpenFilter();
            case GAMMA:
                return new GPUImageGammaFilter();
            case HUE:
                return new GPUImageHueFilter();
            case MONOCHROME:
                // Full intensity 1.0 with the given RGBA tint as the monochrome colour.
                return new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
            case VIGNETTE:
                // Vignette centred at (0.5, 0.5) in black, with vignetteStart 0.3 and vignetteEnd
                // 0.75.
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
            case GAUSSIAN_BLUR:
                return new GPUImageFastPseudoGaussianBlurFilter();
            default:
                throw new IllegalStateException("No filter of that type!");
        }
    }

    /**
     * bitmap is the filter's second texture: the lookup table for LOOKUP_AMATORKA. The other types
     * take no texture and are made as createFilterForType makes them.
     */
    public static GPUImageFilter createCustomTypeFilter(final Context context, final FilterType type, final Bitmap bitmap) {
        // bitmap is read only on this branch; for every other type it is ignored and may be null.
        if (type == FilterType.LOOKUP_AMATORKA) {
            GPUImageLookupFilter lookup = new GPUImageLookupFilter();
            lookup.setBitmap(bitmap);
            return lookup;
        }
        return createFilterForType(context, type);
    }

    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }

    /**
     * Matched by FilterType.valueOf(filter_type.toUpperCase()) for downloaded packs.
     */
    public enum FilterType {
        CONTRAST, BRIGHTNESS, SATURATION, SHARPEN, GAMMA, HUE, MONOCHROME, VIGNETTE, GAUSSIAN_BLUR, LOOKUP_AMATORKA
    }

    /**
     * Plain mutable holder: showDialog fills filters, and callers read the public field directly.
     */
    public static class FilterList {
        public List<FilterType> filters = new LinkedList<FilterType>();
    }

    /**
     * Maps seek bar progress 0..100 onto the filter's range, 50 being the unchanged image.
     * Filters other than brightness, contrast, saturation and sharpen are left as they are.
     */
    public static class FilterAdjuster {
        /**
         * Fixed at construction, so one adjuster always drives the same filter instance.
         */
        private final GPUImageFilter filter;

        public FilterAdjuster(final GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(final int percentage) {
            // The first matching instanceof decides the setter, and any other filter class makes
            // the call a no-op. percentage is not clamped, so 150 on a brightness filter gives
            // range(150, -1, 1) = 2.0.
            if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1.0f, 1.0f));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4.0f, 4.0f));
            }
        }

        /**
         * Linear map where 0 gives start and 100 gives end. For brightness, 50 gives 2 * 50 / 100
         * - 1 = 0. For contrast, 75 gives 2 * 75 / 100 + 0 = 1.5. For sharpen, 25 gives 8 * 25 /
         * 100 - 4 = -2.
         */
        private static float range(final int percentage, final float start, final float end) {
            return (end - start) * percentage / 100.0f + start;
        }
    }
}
