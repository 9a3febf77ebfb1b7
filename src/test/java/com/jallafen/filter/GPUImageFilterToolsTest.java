/*
 * Runs under Robolectric with the application context and builds filters straight from
 * GPUImageFilterTools and FilterHelper, with no activity involved.
 */
package com.jallafen.filter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/** FilterType lookup by pack name, the filter each pack type makes, and every preset's textures. */
@RunWith(RobolectricTestRunner.class)
public class GPUImageFilterToolsTest {

    @Test
    public void packTypesAreFoundByUpperCaseNameAndTheLookupTakesTheBitmap() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap table = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // valueOf matches constant names exactly and throws IllegalArgumentException otherwise, so
        // the lower-case pack name is upper-cased first.
        GPUImageFilter lookup = GPUImageFilterTools.createCustomTypeFilter(context,
                GPUImageFilterTools.FilterType.valueOf("lookup_amatorka".toUpperCase()), table);
        assertTrue(lookup instanceof GPUImageLookupFilter);
        // Reads the private field by reflection to check that the filter holds the very bitmap
        // passed in.
        assertSame(table, ReflectionHelpers.getField(lookup, "mLookupTable"));
        // Mixed-case "Contrast" resolves the same way, and although a bitmap is passed the result
        // is a contrast filter.
        assertTrue(GPUImageFilterTools.createCustomTypeFilter(context,
                GPUImageFilterTools.FilterType.valueOf("Contrast".toUpperCase()), table) instanceof GPUImageContrastFilter);
    }

    @Test
    public void everyPresetDecodesItsTextures() {
        Context context = RuntimeEnvironment.getApplication();
        // Indexes 0 to FILTER_NUM - 1 cover every preset; a null entry in bitmaps means a texture
        // did not decode.
        for (int i = 0; i < FilterHelper.FILTER_NUM; i++) {
            InstaFilter preset = FilterHelper.getFilter(context, i);
            assertNotNull("preset " + i, preset);
            for (Bitmap texture : preset.bitmaps) {
                assertNotNull("preset " + i, texture);
            }
        }
        // Not in a finally block, so it runs only when every assertion above has passed.
        FilterHelper.destroyFilters();
    }
}
