/*
 * Tests for FilterActivity. Before building it, the test puts the photo in the static
 * CameraCustomView.backgroundBitmap and clears FilterRenderer.mBitmap. It then clicks each tool
 * and moves the one shared seek bar. valueAfter reads the filter's private field by reflection, so
 * the test checks the value the slider produced, not only the slider position.
 */
package com.as.pip.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cyberagent.android.gpuimage.FilterRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/** The Adjust screen: each tool's slider sets its filter, done hands the photo back to Camera. */
@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    /**
     * The tool click must make the shared seek bar visible before its progress is set. The field
     * is read by name from the filter object the activity holds.
     */
    private static float valueAfter(FilterActivity activity, int tool, GPUImageFilter filter, String field, int progress) {
        activity.findViewById(tool).performClick();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.edit_seekbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.setProgress(progress);
        return ReflectionHelpers.<Float>getField(filter, field);
    }

    @Test
    public void slidersAdjustTheirFiltersAndDoneHandsThePhotoBack() {
        Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        CameraCustomView.backgroundBitmap = photo;
        FilterRenderer.mBitmap = null;
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class).setup().get();

        // The asserted pairs fit (p − 50) / 50 for brightness (80 → 0.6), p / 50 for contrast and
        // saturation (20 → 0.4, 75 → 1.5), and (p − 50) / 12.5 for sharpness (25 → −2).
        assertEquals(0.6f, valueAfter(activity, R.id.levels, activity.tempBrighten, "mBrightness", 80), 1e-6);
        assertEquals(0.4f, valueAfter(activity, R.id.contrasts, activity.tempContrast, "mContrast", 20), 1e-6);
        assertEquals(1.5f, valueAfter(activity, R.id.saturation, activity.tempSaturation, "mSaturation", 75), 1e-6);
        assertEquals(-2f, valueAfter(activity, R.id.sharpen, activity.tempSharpen, "mSharpness", 25), 1e-6);
        // dragged back to the midpoint the filter is neutral again
        assertEquals(0f, valueAfter(activity, R.id.sharpen, activity.tempSharpen, "mSharpness", 50), 1e-6);
        // back on brightness the slider returns to where it was left
        activity.findViewById(R.id.levels).performClick();
        assertEquals(80, ((SeekBar) activity.findViewById(R.id.edit_seekbar)).getProgress());

        activity.findViewById(R.id.filter_done).performClick();
        // Done hands back the same bitmap object, compared by reference, and finishes the screen.
        assertSame(photo, FilterRenderer.mBitmap);
        assertTrue(activity.isFinishing());
    }
}
