package com.jallafen.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

/** FilterAdjuster's ranges, FilterType lookup by pack name, and the filters each list entry makes. */
@RunWith(RobolectricTestRunner.class)
public class GPUImageFilterToolsTest {

    private static float adjusted(GPUImageFilter filter, String field, int progress) {
        new GPUImageFilterTools.FilterAdjuster(filter).adjust(progress);
        return ReflectionHelpers.<Float>getField(filter, field);
    }

    @Test
    public void adjusterMapsProgressOntoEachRangeWithFiftyNeutral() {
        assertEquals(-1f, adjusted(new GPUImageBrightnessFilter(), "mBrightness", 0), 1e-6);
        assertEquals(0f, adjusted(new GPUImageBrightnessFilter(), "mBrightness", 50), 1e-6);
        assertEquals(1f, adjusted(new GPUImageBrightnessFilter(), "mBrightness", 100), 1e-6);
        assertEquals(0f, adjusted(new GPUImageContrastFilter(), "mContrast", 0), 1e-6);
        assertEquals(1f, adjusted(new GPUImageContrastFilter(), "mContrast", 50), 1e-6);
        assertEquals(1.4f, adjusted(new GPUImageContrastFilter(), "mContrast", 70), 1e-6);
        assertEquals(2f, adjusted(new GPUImageSaturationFilter(), "mSaturation", 100), 1e-6);
        assertEquals(1f, adjusted(new GPUImageSaturationFilter(), "mSaturation", 50), 1e-6);
        assertEquals(-4f, adjusted(new GPUImageSharpenFilter(), "mSharpness", 0), 1e-6);
        assertEquals(0f, adjusted(new GPUImageSharpenFilter(), "mSharpness", 50), 1e-6);
        assertEquals(4f, adjusted(new GPUImageSharpenFilter(), "mSharpness", 100), 1e-6);
        // other filters are left as they are
        assertEquals(1.2f, adjusted(new GPUImageGammaFilter(), "mGamma", 0), 1e-6);
    }

    @Test
    public void packTypesAreFoundByUpperCaseNameAndTheLookupTakesTheBitmap() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap table = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        GPUImageFilter lookup = GPUImageFilterTools.createCustomTypeFilter(context,
                GPUImageFilterTools.FilterType.valueOf("lookup_amatorka".toUpperCase()), table);
        assertTrue(lookup instanceof GPUImageLookupFilter);
        assertSame(table, ReflectionHelpers.getField(lookup, "mLookupTable"));
        assertTrue(GPUImageFilterTools.createCustomTypeFilter(context,
                GPUImageFilterTools.FilterType.valueOf("Contrast".toUpperCase()), table) instanceof GPUImageContrastFilter);
        try {
            GPUImageFilterTools.FilterType.valueOf("AMARO");
            fail("a name that is no FilterType is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void everyListedTypeMakesAFilterAndEveryPresetItsTextures() {
        Context context = RuntimeEnvironment.getApplication();
        GPUImageFilterTools.FilterList list = GPUImageFilterTools.showDialog(context, null);
        assertEquals(9, list.filters.size());
        for (GPUImageFilterTools.FilterType type : list.filters) {
            assertNotNull(type.name(), GPUImageFilterTools.createFilterForType(context, type));
        }
        for (int i = 0; i < FilterHelper.FILTER_NUM; i++) {
            InstaFilter preset = FilterHelper.getFilter(context, i);
            assertNotNull("preset " + i, preset);
            for (Bitmap texture : preset.bitmaps) {
                assertNotNull("preset " + i, texture);
            }
        }
        FilterHelper.destroyFilters();
    }
}
