/*
 * Drives MagazineActivity from start to finish under Robolectric: it picks a frame pack, puts
 * gallery or camera photos into the frame's layers, edits template text, adds text stickers, and
 * passes the finished page on to FinalActivity or to the store. Shared helpers poll the main
 * looper until background loading or activity starts have finished. They also write test photos
 * and pack copies into the PIPPhoto folder, and they render the page by hand so its pixels can be
 * read at coordinates of the 300 x 400 frame art. The static state in ThumbAdapter and
 * FinalActivity is reset before each test so one test's selection or saved bitmap cannot leak into
 * the next.
 */
package com.as.pip.photo.magazine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.as.pip.photo.AppStart;
import com.as.pip.photo.CameraActivityTest;
import com.as.pip.photo.R;
import com.example.pipcamera.ThumbAdapter;
import com.example.pipcamera.mag.TextBitmap;
import com.jallafen.FinalActivity;
import com.jallafen.ViewPagerActivity;
import com.jallafen.store.StoreActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MagazineActivityTest {

    /**
     * This is the PIPPhoto folder on external storage. photo() and pack() write their files here.
     */
    File appFolder;

    @Before
    public void device() throws Exception {
        AppStart.host();
        appFolder = new File(Environment.getExternalStorageDirectory(), "PIPPhoto");
        // Both fields are static and keep their values across tests in the same process. Resetting
        // them means assertions on the selected position and on savedBmp only see what the current
        // test did.
        ThumbAdapter.currentPosition = 0;
        FinalActivity.savedBmp = null;
    }

    /**
     * The check is polled up to 100 times. Each round moves the main looper's clock forward 50 ms
     * and also sleeps 50 ms of real time, so background threads can finish too. After about 5 s
     * the final assertTrue fails the test if the condition still does not hold.
     */
    private static void settle(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /** Waits for the frame's details and its template text pictures. */
    private static MagazineActivity open(Intent intent) throws Exception {
        final MagazineActivity activity = Robolectric.buildActivity(MagazineActivity.class, intent).setup().get();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // The activity counts as ready only when the page view holds the very same text
                // list as the loaded effect item, compared by identity, and when every template
                // text in that list has its picture rendered.
                if (activity.effectItem == null || activity.effectItem.getTextArrayList().isEmpty()
                        || activity.customMagazineView.textBitmapArrayList != activity.effectItem.getTextArrayList())
                    return false;
                for (TextBitmap text : activity.effectItem.getTextArrayList())
                    if (text.getTextBitmap() == null) return false;
                return true;
            }
        });
        return activity;
    }

    private Intent next(final Activity activity, Class<?> expected) throws Exception {
        // A one-element array lets the anonymous Callable keep the intent it found.
        // getNextStartedActivity removes each intent from the queue, so calling it again would
        // lose that intent.
        final Intent[] started = new Intent[1];
        settle(new Callable<Boolean>() {
            public Boolean call() {
                if (started[0] == null) started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /**
     * Writes a 400 x 300 PNG whose left half (x 0 to 199) is the left colour and whose right half
     * (x 200 to 399) is the right colour, so blurring and cropping show up as mixed or single
     * colours.
     */
    private File photo(String name, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        Paint paint = new Paint();
        paint.setColor(right);
        new Canvas(bitmap).drawRect(200, 0, 400, 300, paint);
        appFolder.mkdirs();
        File file = new File(appFolder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Picks through the image picker, which hands back the path (or, from its camera, a file URI). */
    private void pick(MagazineActivity activity, int button, String path, boolean isUri) throws Exception {
        activity.findViewById(button).performClick();
        Intent picker = next(activity, ViewPagerActivity.class);
        // The picker returns parallel one-element arrays: the path, and whether that path is a URI
        // rather than a plain file path.
        Intent result = new Intent().putExtra("data", new String[]{path}).putExtra("idValue", new boolean[]{isUri});
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the page as the screen does (Robolectric draws no window by itself). */
    private static Bitmap drawPage(MagazineActivity activity) {
        CustomMagazineView page = activity.customMagazineView;
        // Drawing into a throwaway canvas makes the page build its mainBitmap. That bitmap is
        // returned, not the canvas target.
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        return page.mainBitmap;
    }

    /** The page's colour at a point of the 300 x 400 frame art. */
    private static int pageColor(MagazineActivity activity, int sourceX, int sourceY) {
        // The page is a scaled copy of the 300-wide frame art. For example, if the page is 600 px
        // wide the scale is 2, and art point (2, 200) is read at page pixel (4, 400).
        float scale = activity.customMagazineView.getWidth() / 300f;
        return drawPage(activity).getPixel((int) (sourceX * scale), (int) (sourceY * scale));
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A downloaded magazine pack: a copy of the mag2 frame. */
    private File pack(String packName) throws Exception {
        // Copies the mag2 asset frame into .magazine/<packName>. The empty download.txt is the
        // marker that makes the loader treat the folder as a complete downloaded pack.
        File pack = new File(appFolder, ".magazine/" + packName);
        pack.mkdirs();
        for (String name : new String[]{"thumb.png", "info.json", "source.png", "mask.png", "font.ttf"})
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("mag2/" + name);
                 OutputStream out = new FileOutputStream(new File(pack, name))) {
                byte[] buffer = new byte[8192];
                // The copy loop stops when read returns 0 or -1.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        new File(pack, "download.txt").createNewFile();
        return pack;
    }

    /** Two fingers on the page at height 200, at the given x positions. */
    private static void fingers(View view, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        // One pointer is built per x value, with pointer ids 0, 1, … and all at y 200, so the same
        // helper produces one-finger and two-finger events.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void listsTheFramesSelectsTheNamedPackCapturesAndOpensTheStore() throws Exception {
        File pack = pack("city");

        MagazineActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), MagazineActivity.class)
                .putExtra("name", "city"));
        RecyclerView frames = activity.findViewById(R.id.magazine_recycler);
        // The named pack appears in the frame list, and position 2 being selected shows that the
        // name extra chose it over the asset frames.
        assertEquals(3, frames.getAdapter().getItemCount());
        assertEquals(2, ThumbAdapter.currentPosition);
        assertEquals(pack.getAbsolutePath() + "/", activity.effectItem.getParentPath());
        assertEquals("PORTRAIT", activity.effectItem.getTextArrayList().get(0).getText());

        // The page is drawn first so the capture has a rendered page to compose onto the camera
        // frame.
        drawPage(activity);
        activity.findViewById(R.id.mag_capture_btn).performClick();
        Intent result = next(activity, FinalActivity.class);
        assertTrue(result.getBooleanExtra("isImage", false));
        // the page's template text lies over the (blank, black) camera frame
        Bitmap shot = FinalActivity.savedBmp;
        // Counts the pixels in the top quarter of the shot that are not black. Since the camera
        // frame is black, any such pixel comes from the masthead text.
        int lit = 0;
        for (int x = 0; x < shot.getWidth(); x++)
            for (int y = 0; y < shot.getHeight() / 4; y++)
                if (shot.getPixel(x, y) != Color.BLACK) lit++;
        assertTrue(lit > 0);

        activity.findViewById(R.id.mag_more_btn).performClick();
        Intent store = next(activity, StoreActivity.class);
        // The more button opens the store on its magazine tab.
        assertEquals("magazine", store.getStringExtra(StoreActivity.CURRENT_TAB));
    }

    @Test
    public void galleryPhotoGoesIntoTheFrameAndEachLayerCanBeReplaced() throws Exception {
        MagazineActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), MagazineActivity.class));
        // Without a name extra, the first asset frame, mag1, is the one loaded.
        assertEquals("mag1/", activity.effectItem.getParentPath());

        pick(activity, R.id.mag_gallery_btn, photo("two.png", Color.RED, Color.BLUE).getAbsolutePath(), false);
        // Once a gallery photo is in place, the camera preview is hidden and the text controls are
        // shown.
        assertEquals(View.GONE, activity.findViewById(R.id.mag_glsurface).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_container).getVisibility());
        // the background is the photo blurred: its two halves run into each other at the seam
        Bitmap blurred = activity.customMagazineView.blurBitmap;
        int seam = blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2);
        // The blurred background mixes the red left half and the blue right half where they meet,
        // so at the centre both channels are well above 30.
        assertTrue(Color.red(seam) > 30 && Color.blue(seam) > 30);
        assertEquals(Color.RED, activity.customMagazineView.customImage.getPhoto().getPixel(10, 10));
        assertEquals(0xFFC62828, pageColor(activity, 2, 200));
        // a pinch starts from the photo's fitted scale
        CustomMagazineView page = activity.customMagazineView;
        float fitted = page.customImage.getScalefactor();
        fingers(page, MotionEvent.ACTION_DOWN, 40);
        // The second finger goes down as pointer index 1, encoded by shifting the index into the
        // action. The move then spreads the fingers from 200 px apart to 260 px apart.
        fingers(page, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 240);
        fingers(page, MotionEvent.ACTION_MOVE, 10, 270);
        assertEquals(fitted, page.customImage.getScalefactor(), 0.01);

        pick(activity, R.id.background_changes, photo("green.png", Color.GREEN, Color.GREEN).getAbsolutePath(), false);
        // After the background is replaced, a point outside the frame's window shows green, while
        // (45, 100) inside the window still shows the red of the first photo.
        assertEquals(Color.GREEN, pageColor(activity, 20, 200));
        assertEquals(Color.RED, pageColor(activity, 45, 100));

        String yellow = "file://" + photo("yellow.png", Color.YELLOW, Color.YELLOW).getAbsolutePath();
        pick(activity, R.id.forground_changes, yellow, true);
        assertEquals(Color.YELLOW, pageColor(activity, 45, 100));
        assertEquals(Color.GREEN, pageColor(activity, 20, 200));

        // Back from the photo stage returns to the camera preview and hides the text controls.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mag_glsurface).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text_container).getVisibility());
    }

    @Test
    public void templateTextIsEditedATextStickerAddedAndMovedAndDoneHandsOnThePage() throws Exception {
        MagazineActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), MagazineActivity.class));
        CustomMagazineView page = activity.customMagazineView;

        // select the masthead text, then tap its edit corner
        TextBitmap title = activity.effectItem.getTextArrayList().get(0);
        // The first tap at the text's centre selects it. The second tap lands at its bottom-right
        // corner (centre plus half the picture's width and height), which opens the editor.
        touch(page, MotionEvent.ACTION_DOWN, title.getCenterX(), title.getCenterY());
        touch(page, MotionEvent.ACTION_DOWN, title.getCenterX() + title.getTextBitmap().getWidth() / 2f,
                title.getCenterY() + title.getTextBitmap().getHeight() / 2f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textLayout).getVisibility());
        ((EditText) activity.findViewById(R.id.editText)).setText("NEW LOOK");
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.done_btn).performClick();
        assertEquals("NEW LOOK", title.getText());
        // The re-rendered text picture takes the width of the on-screen mag_text view.
        assertEquals(activity.findViewById(R.id.mag_text).getWidth(), title.getTextBitmap().getWidth());

        activity.findViewById(R.id.mag_add_text).performClick();
        ((EditText) activity.findViewById(R.id.editTextView)).setText("Hello");
        shadowOf(Looper.getMainLooper()).idle();
        TextView sticker = activity.findViewById(R.id.customTextview);
        RecyclerView colors = activity.findViewById(R.id.color_recycler);
        // Tapping colour entry 1 must set the sticker to the colour parsed from entry 1 of
        // R.array.color_list.
        colors.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.colorItem).performClick();
        int textColor = Color.parseColor(activity.getResources().getStringArray(R.array.color_list)[1]);
        assertEquals(textColor, sticker.getCurrentTextColor());
        RecyclerView fonts = activity.findViewById(R.id.my_recycler_view);
        fonts.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNotNull(sticker.getTypeface());
        SeekBar shadow = activity.findViewById(R.id.shadowSeek);
        // The shadow bar is touched at its middle before the sliders move. The assertions below
        // then expect a shadow radius of 10 from blur progress 40 and an x offset of 6 from
        // progress 6.
        touch(shadow, MotionEvent.ACTION_DOWN, shadow.getWidth() / 2f, shadow.getHeight() / 2f);
        ((SeekBar) activity.findViewById(R.id.blurseek)).setProgress(40);
        ((SeekBar) activity.findViewById(R.id.xoffsetseek)).setProgress(6);
        ((SeekBar) activity.findViewById(R.id.font_size)).setProgress(40);
        assertEquals(10f, sticker.getShadowRadius(), 0);
        assertEquals(6f, sticker.getShadowDx(), 0);
        assertNotEquals(Color.BLACK, sticker.getShadowColor());
        // Font size progress is scaled by the screen density: progress 40 gives 40 × screenDensity
        // px, within half a pixel.
        assertEquals(40 * activity.screenDensity, sticker.getTextSize(), 0.5f);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.edit_done).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.editTextLayout).getVisibility());
        TextBitmap added = page.textStickerList.get(0);
        // A new text sticker is placed at the page's horizontal centre.
        assertEquals(page.getWidth() / 2f, added.getCenterX(), 0);

        float x = added.getCenterX(), y = added.getCenterY();
        touch(page, MotionEvent.ACTION_DOWN, x, y);
        touch(page, MotionEvent.ACTION_MOVE, x + 30, y + 20);
        // Dragging from the sticker's centre moves it by exactly the drag offset, (+30, +20).
        assertEquals(x + 30, added.getCenterX(), 0);
        assertEquals(y + 20, added.getCenterY(), 0);

        drawPage(activity);
        activity.findViewById(R.id.done_text).performClick();
        next(activity, FinalActivity.class);
        // Done passes on exactly the page bitmap that drawPage just produced.
        assertTrue(FinalActivity.savedBmp.sameAs(page.mainBitmap));
    }

    @Test
    public void aPhotoShownInAFrameWithoutWindowFillsTheNextFramesWindow() throws Exception {
        File pack = pack("plain");
        // Removing the coordinate block from the copied info.json gives a pack whose frame has no
        // mask window.
        JSONObject info = new JSONObject(new String(Files.readAllBytes(new File(pack, "info.json").toPath()), "UTF-8"));
        info.remove("coordinate");
        Files.write(new File(pack, "info.json").toPath(), info.toString().getBytes("UTF-8"));
        MagazineActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), MagazineActivity.class)
                .putExtra("name", "plain"));
        assertFalse(activity.effectItem.isHasMask());
        pick(activity, R.id.mag_gallery_btn, photo("red.png", Color.RED, Color.RED).getAbsolutePath(), false);
        pick(activity, R.id.background_changes, photo("green.png", Color.GREEN, Color.GREEN).getAbsolutePath(), false);
        // The page is drawn repeatedly with both photos in place before the frame is switched.
        for (int i = 0; i < 20; i++) drawPage(activity);

        RecyclerView frames = activity.findViewById(R.id.magazine_recycler);
        frames.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumb_image).performClick();
        // The wait ends only once the page's own effect item has a mask, that is, once the masked
        // first frame has loaded.
        settle(() -> activity.customMagazineView.effectItem.isHasMask());
        // Red is the colour of the photo that was shown in the plain frame, so that photo is the
        // one that now fills the new frame's window.
        assertEquals(Color.RED, pageColor(activity, 200, 300));
    }

    @Test
    public void aOneCameraDeviceOpensThatCameraAtItsOnlyPreviewSize() throws Throwable {
        // Only camera id 0 is registered, so the activity has exactly one camera to open.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraActivityTest.withOnePreviewSize(0, () -> {
            Robolectric.buildActivity(MagazineActivity.class).setup();
            assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        });
    }
}
