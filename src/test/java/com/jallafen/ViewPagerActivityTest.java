/*
 * Drives the image picker activity under Robolectric. Helpers write small PNGs to external storage
 * with chosen modification times, start the activity from an intent carrying its options, tap grid
 * or strip rows with the main looper drained before and after, and read the result the activity
 * finishes with. The tests cover an exact pick count, no count, an upto count with a Done button,
 * a camera capture returned as a URI, a capture delivered to a recreated activity, and back
 * navigation. The grid is fetched again at every use because its adapter is expected to change
 * from albums to images.
 */
package com.jallafen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest {

    /**
     * Writes a 40x30 PNG into the given folder of external storage and gives it the modification
     * time passed in, so each test controls the order in which files are listed.
     */
    static File image(String folder, String name, long time) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // The folder may already exist from an earlier call, so the result of mkdirs is not
        // checked.
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Set after close, so the write cannot move the time again.
        f.setLastModified(time);
        return f;
    }

    /**
     * setup() runs create, start and resume, and idling afterwards lets work posted to the main
     * looper during setup run before the test reads any view.
     */
    static ViewPagerActivity start(Intent intent) {
        ViewPagerActivity activity = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that has not been laid out and
     * bound, so the looper is idled first; the second idle lets the click's posted effects land.
     */
    static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Holds the albums at first and, after an album tap, that album's images, as the getAdapter
     * assertions in the tests show.
     */
    static RecyclerView grid(ViewPagerActivity activity) {
        return (RecyclerView) activity.getFragment(0).getView().findViewById(R.id.gallery_grid);
    }

    /**
     * Fails the test unless the activity finished with RESULT_OK, then returns the path array from
     * the "data" extra.
     */
    static String[] data(ViewPagerActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getStringArrayExtra("data");
    }

    @Test
    public void exactCountReturnsAtTheThirdPickAndTheStripRemoves() throws Exception {
        File[] files = new File[4];
        // Times run from 10,000,000 ms for p0 down to 7,000,000 ms for p3; the assertions expect
        // newest first, so grid position i shows files[i].
        for (int i = 0; i < 4; i++)
            files[i] = image("DCIM/Camera", "p" + i + ".png", 1000000L * (10 - i));
        // no_of_images 3 asks for exactly three picks, and the counter starts at 3.
        ViewPagerActivity activity = start(new Intent().putExtra("no_of_images", 3));
        TextView count = (TextView) activity.findViewById(R.id.showcount);
        assertEquals("Please select 3 Images", count.getText().toString());

        // The first tap opens the album at position 0, which then lists all four files.
        tap(grid(activity), 0);
        assertEquals(4, grid(activity).getAdapter().getItemCount());
        // Picks files[0] and files[1], leaving one, so the text switches to the singular.
        tap(grid(activity), 0);
        tap(grid(activity), 1);
        assertEquals("Please select 1 Image", count.getText().toString());
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.addrecyclerView);
        // Tapping the strip's first entry removes the files[0] pick, leaving one pick and two
        // still needed.
        tap(strip, 0);
        assertEquals(1, strip.getAdapter().getItemCount());
        assertEquals("Please select 2 more Images", count.getText().toString());
        // The pick of files[3] completes the count, and the activity finishes without any Done
        // press.
        tap(grid(activity), 2);
        tap(grid(activity), 3);

        assertArrayEquals(new String[]{files[1].getPath(), files[2].getPath(), files[3].getPath()}, data(activity));
        // new boolean[3] is all false: picks from the gallery carry a false flag, unlike camera
        // captures.
        assertArrayEquals(new boolean[3], shadowOf(activity).getResultIntent().getBooleanArrayExtra("idValue"));
    }

    @Test
    public void noCountReturnsTheFirstPick() throws Exception {
        File f = image("Pictures", "one.png", 1000L);
        // Without no_of_images the activity returns as soon as one picture is picked.
        ViewPagerActivity activity = start(new Intent());
        tap(grid(activity), 0);
        tap(grid(activity), 0);
        assertArrayEquals(new String[]{f.getPath()}, data(activity));
    }

    @Test
    public void uptoCountShowsDoneAndAGridTapOnAPickRemovesIt() throws Exception {
        // a.png is newer, so it sits at position 0 and b.png at 1.
        image("Pictures", "a.png", 2000L);
        File b = image("Pictures", "b.png", 1000L);
        ViewPagerActivity activity = start(new Intent().putExtra("uptoCount", 2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.done).getVisibility());
        assertEquals(" select upto 2 Images", ((TextView) activity.findViewById(R.id.showcount)).getText().toString());
        // Opens the album, picks a.png, then taps it again to unpick it; with nothing picked the
        // strip layout is hidden.
        tap(grid(activity), 0);
        tap(grid(activity), 0);
        tap(grid(activity), 0);
        assertEquals(View.GONE, activity.findViewById(R.id.addimageLayout).getVisibility());
        // Picks b.png; with an upto count the activity waits for Done instead of finishing.
        tap(grid(activity), 1);
        activity.findViewById(R.id.done).performClick();
        assertArrayEquals(new String[]{b.getPath()}, data(activity));
    }

    @Test
    public void cameraCaptureIsReturnedAsAUriWithIdValueTrue() throws Exception {
        ViewPagerActivity activity = start(new Intent().putExtra("showCamera", true));
        activity.findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the capture under .temp with the output URI's file name before the result
        // arrives.
        image(".temp", new File(out.getPath()).getName(), 1000L);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // A capture comes back as the URI string, not a file path, and its idValue flag is true.
        assertArrayEquals(new String[]{out.toString()}, data(activity));
        assertArrayEquals(new boolean[]{true}, shadowOf(activity).getResultIntent().getBooleanArrayExtra("idValue"));
    }

    @Test
    public void aCaptureReturnedToARestartedProcessIsReturned() throws Exception {
        ActivityController<ViewPagerActivity> camera = Robolectric.buildActivity(ViewPagerActivity.class, new Intent()).setup();
        camera.get().findViewById(R.id.camera).performClick();
        Uri out = shadowOf(camera.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bundle saved = new Bundle();
        // The output URI has to travel in this bundle, because the static copy is cleared on the
        // next line.
        camera.pause().stop().saveInstanceState(saved);
        ViewPagerActivity.tempUri = null; // the process ends, and its statics with it
        ViewPagerActivity activity = Robolectric.buildActivity(ViewPagerActivity.class, new Intent()).setup(saved).get();
        // Delivers the camera result straight to the recreated activity with
        // TAKE_PHOTO_REQUEST_FRAG; the URI restored from the bundle must be returned.
        activity.onActivityResult(ViewPagerActivity.TAKE_PHOTO_REQUEST_FRAG, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new String[]{out.toString()}, data(activity));
    }

    @Test
    public void backLeavesTheAlbumThenCancels() throws Exception {
        image("Pictures", "a.png", 1000L);
        ViewPagerActivity activity = start(new Intent());
        RecyclerView.Adapter albums = grid(activity).getAdapter();
        tap(grid(activity), 0);
        // The first back leaves the album and puts back the very adapter the album list had.
        activity.onBackPressed();
        assertEquals(albums, grid(activity).getAdapter());
        // The second back closes the picker with RESULT_CANCELED.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
