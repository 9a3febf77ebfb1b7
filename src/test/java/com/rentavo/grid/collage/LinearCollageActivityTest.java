/*
 * Drives LinearCollageActivity and its subclass SingleCollageActivity under Robolectric, from the
 * first photo request to the finished collage. start builds and sets up an activity and calls idle
 * before handing it back. done presses the done button, checks that CollageResultActivity was
 * started, and returns the bitmap held in that class's static resultImage. The tests then sample
 * that bitmap at the positions of the activity's cells. orientation is static, so each test sets
 * it before building its activity.
 */
package com.rentavo.grid.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.rentavo.grid.maker.CollageResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.rentavo.grid.collage.CollageTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinearCollageActivityTest {

    /**
     * Generic in the activity type, so the same helper starts SingleCollageActivity, which T's
     * bound shows to be a LinearCollageActivity.
     */
    static <T extends LinearCollageActivity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    static Bitmap done(LinearCollageActivity activity) {
        activity.findViewById(R.id.done).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageResultActivity.class.getName(), next.getComponent().getClassName());
        // The result is read from the static field on the class, not from the started intent.
        return CollageResultActivity.resultImage;
    }

    @Test
    public void wideAndHighCollagesLayTheirPhotosSideBySideOrStackedIntoTheResult() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        File[] photos = {image(colors[0], 90, 60), image(colors[1], 90, 60), image(colors[2], 90, 60)};
        for (int layout : new int[]{R.layout.widegrid_layout, R.layout.highgrid_layout}) {
            // Set before the activity is built; the asserts at the end of the loop tie wide to
            // cells side by side and high to cells stacked.
            LinearCollageActivity.orientation = layout;
            LinearCollageActivity activity = start(LinearCollageActivity.class);
            // peek leaves the request queued; the first request asks for all three photos at once
            // under "no_of_images".
            assertEquals(3, shadowOf(activity).peekNextStartedActivityForResult().intent.getIntExtra("no_of_images", 0));
            pick(activity, photos);
            Bitmap result = done(activity);
            for (int i = 0; i < 3; i++) {
                CustomImageView cell = activity.cells.get(i);
                // Each cell is sampled 3 pixels right of and below its centre: a 100 by 80 cell at
                // (0, 0) is read at (53, 43).
                assertEquals(colors[i], pixel(result, cell.getLeft() + cell.getWidth() / 2 + 3, cell.getTop() + cell.getHeight() / 2 + 3));
            }
            boolean wide = layout == R.layout.widegrid_layout;
            // Wide: the second cell lies to the right of the first and not below it. High: below
            // it and not to the right.
            assertEquals(wide, activity.cells.get(1).getLeft() > activity.cells.get(0).getLeft());
            assertEquals(!wide, activity.cells.get(1).getTop() > activity.cells.get(0).getTop());
        }
    }

    @Test
    public void anEmptyCellPicksItsOwnPhotoAndAFilledOneDoesNot() throws Exception {
        LinearCollageActivity.orientation = R.layout.widegrid_layout;
        LinearCollageActivity activity = start(LinearCollageActivity.class);
        pick(activity, image(Color.RED, 40, 40));
        activity.cells.get(0).flip();   // no flip type chosen: the photo stays as it is
        assertFalse(activity.cells.get(0).customImage.getPhoto().isRecycled());
        CustomImageView second = activity.cells.get(1);
        // A touch on the empty second cell must ask for exactly one photo.
        touch(second, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(1, shadowOf(activity).peekNextStartedActivityForResult().intent.getIntExtra("no_of_images", 0));
        pick(activity, image(Color.BLUE, 40, 40));
        assertNotNull(second.customImage);
        // The first cell is already filled, so this touch must leave no request for a result
        // behind.
        touch(activity.cells.get(0), MotionEvent.ACTION_DOWN, 5, 5);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void theSingleCollageHasOnePhotoOnTheBackgroundChosen() throws Exception {
        SingleCollageActivity activity = start(SingleCollageActivity.class);
        // The single collage asks for one photo only.
        assertEquals(1, shadowOf(activity).peekNextStartedActivityForResult().intent.getIntExtra("no_of_images", 0));
        pick(activity, image(Color.RED, 50, 80));
        RecyclerView backgrounds = (RecyclerView) activity.findViewById(R.id.background_list);
        // Clicks the thumbnail of the background at adapter position 3, the fourth in the list.
        backgrounds.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.gl_thumb).performClick();
        idle();
        // The chosen background is read back from the collage view, so the result's corner at (2,
        // 2) must show its top-left pixel while the centre shows the red photo.
        Bitmap tile = ((BitmapDrawable) activity.collage.getBackground()).getBitmap();
        Bitmap result = done(activity);
        assertEquals(tile.getPixel(0, 0), result.getPixel(2, 2));
        assertEquals(Color.RED, pixel(result, result.getWidth() / 2, result.getHeight() / 2));
    }
}
