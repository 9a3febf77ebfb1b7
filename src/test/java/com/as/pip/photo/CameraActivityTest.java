/*
 * Robolectric tests drive CameraActivity through its own views: each one starts the activity with
 * an intent, clicks views by id or sends synthetic touches, then waits for the activity to start
 * FinalActivity and reads the composed picture from FinalActivity.savedBmp. Static fields in
 * CameraActivity, MergeImageAdapter and FinalActivity are reset in host before every test, and
 * settle drains AsyncTask workers and the main looper after it, so one test's work cannot reach
 * the next. waitFor is the shared polling helper that lets background results reach the main
 * thread. The fixed screen qualifier keeps the pixel coordinates asserted against saved bitmaps
 * stable.
 */
package com.as.pip.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallafen.FinalActivity;
import com.jallafen.ViewPagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import jp.co.cyberagent.android.gpuimage.FilterRenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CameraActivityTest {

    /**
     * A condition that waitFor polls. The tests pass it as a lambda, often one that captures views
     * or the activity.
     */
    interface Check {
        boolean done();
    }

    @Before
    public void host() throws Exception {
        // The resets below must follow host and precede any activity start, because the fields are
        // static. Without them, a value from an earlier test, such as isGallery set to true by the
        // gallery test, would carry into the next activity.
        AppStart.host();
        CameraActivity.isGallery = false;
        CameraActivity.stickerBitmap = null;
        MergeImageAdapter.selected = 0;
        MergeImageAdapter.shots = 2;
        FinalActivity.savedBmp = null;
    }

    /** This test's background tasks and scroll frames run out before the host is reset for the next. */
    @After
    public void settle() throws Exception {
        // The cast exposes getActiveCount. The loop waits at most 50 × 100 ms = 5 s of real time
        // and stops as soon as no worker is busy. The 2 s of simulated main-looper time that
        // follow run the callbacks those workers posted.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 50 && pool.getActiveCount() > 0; i++) Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Polls for up to seconds × 10 rounds of 100 ms; with seconds = 2 that is at most 20 rounds.
     * Each round first idles the main looper, so results posted from background threads get run
     * before the check. The final assertTrue checks again, so a timeout fails the test instead of
     * returning quietly.
     */
    static void waitFor(Check check, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !check.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(check.done());
    }

    /**
     * Builds one single-pointer event whose down time and event time are both now, and dispatches
     * it straight to the view. A gesture is a series of calls: DOWN, then MOVE, then UP.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible. Its views
     * are therefore laid out and their listeners attached before the test clicks them.
     */
    CameraActivity start(Intent intent) {
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes each intent it returns. Intents started before the one for
     * FinalActivity are dropped, and the first FinalActivity intent is kept. A one-element array
     * holds it because the lambda can only capture effectively final locals. The wait allows up to
     * 30 s, since capture and composition run off the main thread.
     */
    Intent finalIntent(final CameraActivity activity) throws InterruptedException {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && FinalActivity.class.getName().equals(next.getComponent().getClassName()))
                started[0] = next;
            return started[0] != null;
        }, 30);
        return started[0];
    }

    /** Opens the sticker panel and taps sticker `item` of the category shown on page `page`. */
    void tapSticker(final CameraActivity activity, int page, int item) throws InterruptedException {
        activity.findViewById(R.id.picsticker).performClick();
        final ViewPager pager = activity.findViewById(R.id.viewPager);
        // The sticker categories load asynchronously. At least 5 pages must exist before any page
        // index used by these tests is valid.
        waitFor(() -> pager.getAdapter().getCount() >= 5, 20);
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Each page's inflated view is kept in the category entry's object field. The grid is
        // looked up there rather than through the pager's children.
        final GridView grid = ((View) activity.categoryInfoArrayList.get(page).object).findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > item, 20);
        // The cell is built through the adapter's getView rather than taken from a laid-out child,
        // so the item needs no scrolling into view.
        View cell = grid.getAdapter().getView(item, null, grid);
        cell.findViewById(R.id.image).performClick();
    }

    @Test
    public void effectsTileShowsFilterStripAndATapSelectsAFilter() throws Exception {
        // The showFilter extra shows the filter strip and hides the base controls. The camera
        // opened is id 1.
        CameraActivity activity = start(new Intent().putExtra("showFilter", true));
        assertTrue(activity.surfaceView.getParent() == activity.cameraLayout);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, activity.filterLayout.getVisibility());
        assertEquals(View.GONE, activity.baseLayout.getVisibility());
        final RecyclerView strip = activity.findViewById(R.id.filter_recycler_view);
        waitFor(() -> strip.getChildCount() > 3, 20);
        // Tapping the third thumbnail sets the static selectedPosition to 2.
        strip.getChildAt(2).findViewById(com.jallafen.R.id.thumb_image).performClick();
        assertEquals(2, com.jallafen.filter.ThumbAdapter.selectedPosition);

        // Started without the extra, the filter layout stays hidden.
        CameraActivity plain = start(new Intent());
        assertEquals(View.GONE, plain.filterLayout.getVisibility());
    }

    @Test
    public void photoCarriesTheStickerLayerToTheResult() throws Exception {
        CameraActivity activity = start(new Intent());
        tapSticker(activity, 0, 0);
        assertEquals(1, activity.customView.stickerList.size());
        Sticker sticker = activity.customView.stickerList.get(0);
        // The pixel at (48, 48) of the sticker's image is expected at (sx, sy) of the saved photo.
        // Those coordinates are read after the drag below has moved the sticker.
        int colour = sticker.stickerImage.getPixel(48, 48);
        // drag it into the camera frame's area
        touch(activity.customView, MotionEvent.ACTION_DOWN, sticker.sx, sticker.sy);
        touch(activity.customView, MotionEvent.ACTION_MOVE, 100, 100);
        touch(activity.customView, MotionEvent.ACTION_UP, 100, 100);
        activity.findViewById(R.id.capture_button).performClick();
        Intent result = finalIntent(activity);
        // The result intent marks a still image, as opposed to a video.
        assertTrue(result.getBooleanExtra("isImage", false));
        assertEquals(colour, FinalActivity.savedBmp.getPixel((int) sticker.sx, (int) sticker.sy));
    }

    @Test
    public void timerStepsAndCountdownCapture() throws Exception {
        CameraActivity activity = start(new Intent());
        TextView timerText = activity.findViewById(R.id.timertext);
        // Each timer press steps the countdown 3 → 5 → 10 → off, and off shows an empty label.
        String[] steps = {"3", "5", "10", ""};
        for (String step : steps) {
            activity.findViewById(R.id.timer).performClick();
            assertEquals(step, timerText.getText().toString());
        }
        TextView interval = activity.findViewById(R.id.timeClick);
        // The values the interval label shows on four successive presses, in order.
        String[] gridSteps = {"3s", "4s", "4s", "2s"};
        for (String step : gridSteps) {
            interval.performClick();
            assertEquals(step, interval.getText().toString());
        }

        // After the cycle ended at off, one more press sets 3 s again.
        activity.findViewById(R.id.timer).performClick();
        activity.findViewById(R.id.capture_button).performClick();
        // The countdown label shows 3 first, then 2 within the next 3 s, before the photo is
        // taken.
        waitFor(() -> timerText.getText().toString().equals("3"), 2);
        waitFor(() -> timerText.getText().toString().equals("2"), 3);
        finalIntent(activity);
        // Once the photo is taken the label is cleared. The next press below gives 5, so the 3 s
        // setting itself is kept.
        assertEquals("", timerText.getText().toString());

        // once a photo is taken the timer can be set again and each press takes the next photo
        for (String step : new String[]{"5", "10", ""}) {
            activity.findViewById(R.id.timer).performClick();
            assertEquals(step, timerText.getText().toString());
        }
        // The timer is off now, so this capture goes ahead at once.
        activity.findViewById(R.id.capture_button).performClick();
        finalIntent(activity);
        // One press sets 3 s again, and the countdown is seen passing 2.
        activity.findViewById(R.id.timer).performClick();
        activity.findViewById(R.id.capture_button).performClick();
        waitFor(() -> timerText.getText().toString().equals("2"), 3);
        finalIntent(activity);
    }

    @Test
    public void gridLayoutsComposeDifferently() throws Exception {
        CameraActivity activity = start(new Intent());
        TextView interval = activity.findViewById(R.id.timeClick);
        // Four presses take the interval through its sequence, ending at 2s.
        for (int i = 0; i < 4; i++) interval.performClick();
        activity.findViewById(R.id.grid).performClick();
        GridView layouts = activity.findViewById(R.id.timer_gridview);
        // Opens the layout chooser and picks layout 0 through the adapter's cell.
        layouts.getAdapter().getView(0, null, layouts).performClick();
        activity.findViewById(R.id.capture_button).performClick();
        finalIntent(activity);
        // A copy is kept because the next capture replaces FinalActivity.savedBmp.
        Bitmap sideBySide = FinalActivity.savedBmp.copy(Bitmap.Config.ARGB_8888, false);

        activity.findViewById(R.id.grid).performClick();
        layouts.getAdapter().getView(3, null, layouts).performClick();
        // With layout 3 chosen, the category bar is hidden.
        assertEquals(View.GONE, activity.category.getVisibility());
        activity.findViewById(R.id.capture_button).performClick();
        finalIntent(activity);
        assertEquals(3, activity.gridViewPosition);
        // The two layouts compose different pictures from the same camera.
        assertFalse(sideBySide.sameAs(FinalActivity.savedBmp));
    }

    @Test
    public void recordThenStopOpensResult() throws Exception {
        CameraActivity activity = start(new Intent());
        // Switching to video mode shows the record control.
        activity.findViewById(R.id.videotextview).performClick();
        assertEquals(View.VISIBLE, activity.clickVideo.getVisibility());
        activity.clickVideo.performClick();
        // The first press starts recording and checks recordButton. The second press stops it and
        // unchecks it, and only then does the result screen open.
        assertTrue(activity.recordButton.isChecked());
        activity.clickVideo.performClick();
        assertFalse(activity.recordButton.isChecked());
        finalIntent(activity);
    }

    @Test
    public void downloadedStickerPackLandsAndStickersMoveAndDelete() throws Exception {
        CameraActivity activity = start(new Intent());
        activity.findViewById(R.id.picsticker).performClick();
        final ViewPager pager = activity.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter().getCount() >= 5, 20);
        // The first category is the built-in emoji set.
        assertEquals("emoji", activity.categoryInfoArrayList.get(0).getName());
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        View page = (View) activity.categoryInfoArrayList.get(2).object;
        // Category 2 starts as a download offer. Apply installs it, and only then is its first
        // sticker tapped.
        assertEquals(View.VISIBLE, page.findViewById(R.id.downloadlayout).getVisibility());
        page.findViewById(R.id.apply).performClick();
        tapSticker(activity, 2, 0);
        assertEquals(1, activity.customView.stickerList.size());
        Sticker sticker = activity.customView.stickerList.get(0);
        assertNotNull(sticker.stickerImage);

        float x = sticker.sx, y = sticker.sy;
        touch(activity.customView, MotionEvent.ACTION_DOWN, x, y);
        touch(activity.customView, MotionEvent.ACTION_MOVE, x + 20, y + 30);
        touch(activity.customView, MotionEvent.ACTION_UP, x + 20, y + 30);
        // The sticker follows the finger's change, not its position: moving the finger by (20, 30)
        // moves sx and sy by (20, 30).
        assertEquals(x + 20, sticker.sx, 0.01);
        assertEquals(y + 30, sticker.sy, 0.01);
        // the cancel button sits on the sticker's top-left corner at its drawn size, also on a grown sticker
        sticker.stickerScaleFactor = 2;
        // At scale 2 the drawn half-width is stickerWidth × 2 / 2 = stickerWidth, so sx −
        // stickerWidth is the drawn left edge. The same holds for the top with stickerHeight.
        float left = sticker.sx - sticker.stickerWidth, top = sticker.sy - sticker.stickerHeight;
        // A tap 4 px beyond the cancel icon's width lies outside the icon, so the sticker stays.
        touch(activity.customView, MotionEvent.ACTION_DOWN, left + sticker.cancel.getWidth() + 4, top + 4);
        touch(activity.customView, MotionEvent.ACTION_UP, left + sticker.cancel.getWidth() + 4, top + 4);
        assertEquals(1, activity.customView.stickerList.size());
        // A tap 2 px inside the corner hits the cancel icon and removes the sticker.
        touch(activity.customView, MotionEvent.ACTION_DOWN, left + 2, top + 2);
        touch(activity.customView, MotionEvent.ACTION_UP, left + 2, top + 2);
        assertTrue(activity.customView.stickerList.isEmpty());
    }

    @Test
    public void galleryPhotoIsEditedAndSentToResult() throws Exception {
        // A 200×300 blue PNG with a 10 px red strip on its left edge is written to external
        // storage for the picker to return.
        File photo = new File(Environment.getExternalStorageDirectory(), "pick.png");
        Bitmap source = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        for (int x = 0; x < 10; x++) for (int y = 0; y < 300; y++) source.setPixel(x, y, Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, new Intent()).setup();
        CameraActivity activity = controller.get();
        activity.findViewById(R.id.picfromgallery).performClick();
        // The gallery button starts ViewPagerActivity for a result. The reply carries parallel
        // arrays of paths ("data") and flags ("idValue").
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ViewPagerActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, CameraActivity.RESULT_OK, new Intent()
                .putExtra("data", new String[]{photo.getPath()}).putExtra("idValue", new boolean[]{false}));
        // Receiving the pick sets the static isGallery flag, shows the edit controls and loads the
        // photo as the view's background. Its middle pixel (100, 150) is blue.
        assertTrue(CameraActivity.isGallery);
        assertEquals(View.VISIBLE, activity.editLayout.getVisibility());
        assertEquals(Color.BLUE, activity.customView.getBackgroundBitmap().getPixel(100, 150));

        activity.findViewById(R.id.edit_filter).performClick();
        final RecyclerView strip = activity.findViewById(R.id.filter_recycler_view);
        waitFor(() -> strip.getChildCount() > 3, 20);
        strip.getChildAt(3).findViewById(com.jallafen.R.id.thumb_image).performClick();
        assertEquals(3, com.jallafen.filter.ThumbAdapter.selectedPosition);
        // After filter 3 is chosen, the background's middle pixel still reads blue.
        assertEquals(Color.BLUE, activity.customView.getBackgroundBitmap().getPixel(100, 150));
        activity.findViewById(R.id.filter_collapse_btn).performClick();

        tapSticker(activity, 1, 0);
        activity.findViewById(R.id.sticker_collapse_btn).performClick();

        activity.findViewById(R.id.edit_text).performClick();
        assertEquals(View.VISIBLE, activity.addTextLayout.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.editTextView)).setText("Hi");
        TextView text = activity.customTextView;
        assertEquals("Hi", text.getText().toString());
        RecyclerView fonts = activity.findViewById(R.id.my_recycler_view);
        RecyclerView colours = activity.findViewById(R.id.color_recycler);
        fonts.getChildAt(0).performClick();
        colours.getChildAt(2).findViewById(com.rentavo.grid.collage.R.id.colorItem).performClick();
        assertEquals(Color.parseColor("#F44336"), text.getCurrentTextColor());
        SeekBar shadow = activity.findViewById(R.id.shadowSeek);
        // The seek-bar listener is called directly with progress 300 and fromUser set to true; the
        // shadow colour it gives is asserted below.
        shadowOf(shadow).getOnSeekBarChangeListener().onProgressChanged(shadow, 300, true);
        assertEquals(Color.argb(255, 0, 44, 212), text.getShadowColor());
        ((SeekBar) activity.findViewById(R.id.blurseek)).setProgress(41);
        // Blur progress 41 gives a shadow radius of 10.
        assertEquals(10, text.getShadowRadius(), 0.01);
        ((SeekBar) activity.findViewById(R.id.font_size)).setProgress(40);
        // Font-size progress counts as sp: progress 40 gives a text size of 40 × scaledDensity px.
        assertEquals(40 * activity.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
        activity.findViewById(R.id.edit_done).performClick();
        // Done turns the text into a second sticker, after the image sticker picked above.
        assertEquals(2, activity.customView.stickerList.size());

        activity.findViewById(R.id.edit_adjust).performClick();
        Intent adjust = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), adjust.getComponent().getClassName());
        // The camera screen is paused while FilterActivity, built from the intent it started, is
        // in front. It is resumed after the adjust screen finishes.
        controller.pause();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, adjust).setup().get();
        filter.findViewById(R.id.levels).performClick();
        ((SeekBar) filter.findViewById(R.id.edit_seekbar)).setProgress(80);
        filter.findViewById(R.id.filter_done).performClick();
        assertTrue(filter.isFinishing());
        controller.resume();
        // On resume the background is the very bitmap FilterRenderer holds, compared by reference.
        assertTrue(activity.customView.getBackgroundBitmap() == FilterRenderer.mBitmap);

        activity.findViewById(R.id.gallery_done).performClick();
        finalIntent(activity);
        // The saved picture is larger than the 200×300 source. Its point (205, 300) lies on the
        // blue photo.
        assertEquals(Color.BLUE, FinalActivity.savedBmp.getPixel(205, 300));
        // the photo, taller than wide but wider than the screen's shape, fits whole: its red left edge shows
        assertEquals(Color.RED, FinalActivity.savedBmp.getPixel(5, 300));

        // the next pick, a JPEG turned by EXIF, shows that photo upright and not the last Adjust result
        File turned = new File(Environment.getExternalStorageDirectory(), "turned.jpg");
        // A 300×150 JPEG, red on the left and green on the right, tagged with EXIF ROTATE_90.
        Bitmap side = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        side.eraseColor(Color.RED);
        for (int x = 150; x < 300; x++)
            for (int y = 0; y < 150; y++) side.setPixel(x, y, Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(turned)) {
            side.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The pick and its result happen between pause and resume, so the result reaches the
        // activity while it is covered, as it would behind the picker.
        controller.pause();
        activity.findViewById(R.id.picfromgallery).performClick();
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, CameraActivity.RESULT_OK, new Intent()
                .putExtra("data", new String[]{turned.getPath()}).putExtra("idValue", new boolean[]{false}));
        controller.resume();
        Bitmap shown = activity.customView.getBackgroundBitmap();
        // A width of 150 shows the 300×150 image was turned to 150×300.
        assertEquals(150, shown.getWidth());
        // turned a quarter clockwise: the left half, red, is now on top
        assertTrue(Color.red(shown.getPixel(75, 40)) > 200 && Color.green(shown.getPixel(75, 260)) > 200);
    }

    @Test
    @Config(qualifiers = "+xxhdpi")
    public void addedStickersLandInsideTheScreen() {
        // Built from the application context with no activity. The "+" qualifier adds xxhdpi
        // density to the class's screen size.
        CameraCustomView view = new CameraCustomView(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 20; i++) view.addSticker("emoji_heart", true);
        for (Sticker sticker : view.stickerList)
            assertTrue(sticker.sx - sticker.stickerWidth / 2 >= 0 && sticker.sx + sticker.stickerWidth / 2 <= view.width);
    }

    @Test
    public void aSecondPressDuringATimedGridRunStopsIt() throws Exception {
        CameraActivity activity = start(new Intent());
        // Two presses set a 5 s countdown, and grid layout 0 makes the capture a series of shots.
        activity.findViewById(R.id.timer).performClick();
        activity.findViewById(R.id.timer).performClick();
        activity.findViewById(R.id.grid).performClick();
        GridView layouts = activity.findViewById(R.id.timer_gridview);
        layouts.getAdapter().getView(0, null, layouts).performClick();
        activity.findViewById(R.id.capture_button).performClick();
        // the 5 s countdown is over and the grid shots have begun
        waitFor(() -> activity.timerTask == null && activity.progressBar.getVisibility() == View.VISIBLE, 10);
        // A second capture press while the shots run stops the run, which hides the progress bar
        // within 5 s.
        activity.findViewById(R.id.capture_button).performClick();
        waitFor(() -> activity.progressBar.getVisibility() == View.GONE, 5);
    }

    @Test
    public void holdingRecordFillsTheBarOverThirtySeconds() throws Exception {
        CameraActivity activity = start(new Intent());
        // The dynamic mode records while dynamicImageView is held down.
        activity.findViewById(R.id.dynamic_button).performClick();
        touch(activity.dynamicImageView, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // After 15 of the 30 seconds, the bar's progress reads 50 ± 1.
        assertEquals(50, activity.videoProgressBar.getProgress(), 1);
        touch(activity.dynamicImageView, MotionEvent.ACTION_UP, 10, 10);
        finalIntent(activity);
    }

    /** Gives the camera only 320x240 while the screen opens in open, then its sizes back. */
    public static void withOnePreviewSize(int cameraId, ThrowingRunnable open) throws Throwable {
        // The camera is opened only to reach its Parameters. The full settings are saved as a
        // flattened string, the size list is cut to 320x240, and the camera is released before the
        // screen opens it.
        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        String defaults = parameters.flatten();
        parameters.set("preview-size-values", "320x240");
        camera.release();
        try {
            open.run();
            // This reads the same Parameters object after open has run, so it shows the preview
            // size the screen chose.
            assertEquals(320, parameters.getPreviewSize().width);
        } finally {
            // Restored in finally, so later tests see the full size list even when open throws or
            // the check fails.
            parameters.unflatten(defaults);
        }
    }

    @Test
    public void aCameraWithOnePreviewSizeOpens() throws Throwable {
        // Camera 1 is the id the activity opens by default, as the first test asserts.
        withOnePreviewSize(1, () -> start(new Intent()));
    }

    @Test
    public void aFailedCategoryDownloadLeavesNoFile() throws Exception {
        String base = "http://127.0.0.1:8766/pack/sticker/hearts/";
        // The static JSON replaces the category list with one category. Its image and thumbnail
        // URLs both point to a local address.
        LoadCategoriesAysnc.jsonval_category = "{\"category\":[{\"source\":\"" + base + "gone.png\",\"thumb\":\""
                + base + "thumb.png\",\"server_name\":\"gone\"}]}";
        File folder = new File(Environment.getExternalStorageDirectory(), "PIPPhoto/.categories_thumb");
        try {
            start(new Intent());
            // the thumbnail is fetched after the image
            waitFor(() -> new File(folder, "layout_thumb/gone.png").length() > 0, 20);
            // The thumbnail arriving shows the category fetch has run. The image itself must leave
            // no file behind.
            assertFalse(new File(folder, "gone.png").exists());
        } finally {
            // Cleared in finally, so other tests load the normal category list.
            LoadCategoriesAysnc.jsonval_category = null;
        }
    }
}
