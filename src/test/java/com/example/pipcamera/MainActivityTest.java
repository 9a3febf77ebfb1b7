/*
 * Drives the PIP editor MainActivity on a photo that is red on top and blue below. It checks the
 * blurred background and the sharp photo inside the shape, drag handling, switching shapes,
 * re-blurring, replacing either photo from a stub media store, per-layer filters, and passing the
 * composed picture to FinalActivity. The helpers make the test photos, poll the main looper,
 * render views to bitmaps, build multi-pointer touches and compare colours with a tolerance. The
 * second test checks that a shape which cannot be loaded leaves the shown photo in place.
 */
package com.example.pipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jallafen.FinalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

/** The PIP editor: blurred background, the photo in the shape, shapes, blur, replace, filters, tick. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * These are opaque ARGB values (alpha ff), so they can be compared directly with pixels read
     * from bitmaps.
     */
    static final int RED = 0xffff0000, BLUE = 0xff0000ff, GREEN = 0xff00ff00;

    /** The device's media store: content://media/external/images/media/<file name> is that file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * This is static so the test can set it before Robolectric creates the provider. It must
         * be set before the provider is registered.
         */
        static File dir;

        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{new File(dir, uri.getLastPathSegment()).getPath()});
            return cursor;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a 300 x 200 PNG with rows 0 to 99 in the top colour and rows 100 to 199 in the bottom
     * colour, so the edge lies at y 100.
     */
    static File photo(String name, int top, int bottom) throws Exception {
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(top);
        for (int y = 100; y < 200; y++) for (int x = 0; x < 300; x++) b.setPixel(x, y, bottom);
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Polls up to 300 rounds of 20 ms and then idles once more. Unlike an asserting wait, it
     * simply returns on timeout and leaves the check to the caller.
     */
    static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** A touch event with one pointer per (x, y) pair. */
    static MotionEvent touch(int action, float... xy) {
        // The coordinates come in x, y pairs, so n is half the array length. A trailing odd value
        // would be ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static boolean near(int expected, int actual) {
        // Each RGB channel may differ by less than 40. Alpha is not compared. Blurring, scaling
        // and PNG round trips change pixel values slightly.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    @Test
    public void editsThePhotoInTheShapeAndHandsTheResultOn() throws Exception {
        File file = photo("pip.png", RED, BLUE);
        Intent intent = new Intent().putExtra("imageUri", Uri.fromFile(file).toString());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The editor is ready once the front photo exists and both asset shapes are listed.
        until(() -> a.imageFor.customImage != null && a.effectItemArrayList.size() == 2);

        // background: the photo blurred across its red/blue edge; the shape holds the sharp photo
        Bitmap back = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.background)).getDrawable()).getBitmap();
        // Row 94 lies just above the red/blue edge at row 100, so blue can only reach this pixel
        // through the blur.
        int edge = back.getPixel(150, 94);
        assertTrue(Color.red(edge) > 100 && Color.blue(edge) > 20);
        Bitmap canvas = draw(a.canvas_layout);
        // (cx, cy) lies in both shapes
        int cx = a.canvas_layout.getWidth() / 2, cy = cx + 30;
        assertTrue(near(RED, canvas.getPixel(10, 10)));
        assertTrue(near(BLUE, canvas.getPixel(cx, cy)));
        // nothing is drawn over the photo's centre
        CustomImage front = a.imageFor.customImage;
        // Five pixels below the photo's centre is in the blue lower half. Seeing blue there shows
        // that nothing is drawn on top of the photo's centre.
        assertTrue(near(BLUE, canvas.getPixel((int) front.getCx(), (int) front.getCy() + 5)));

        // a one-finger drag moves the photo; two fingers after it do not
        float x = front.getCx();
        a.imageFor.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        a.imageFor.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 90, 100));
        // Moving the finger from x 100 to x 90 moves the photo's centre 10 px to the left.
        assertEquals(x - 10, front.getCx(), 0.1);
        // Moves with a second pointer that follow the one-finger drag must leave the photo where
        // it is.
        for (int i = 0; i < 3; i++) a.imageFor.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 90, 100, 150, 100));
        assertEquals(x - 10, front.getCx(), 0.1);

        // a tap on the second shape
        RecyclerView shapes = a.findViewById(R.id.my_recycler_view);
        // The list is measured and laid out by hand so that the view holder at position 1 exists
        // to be clicked.
        shapes.measure(0, 0);
        shapes.layout(0, 0, 1000, 100);
        shapes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumb_image).performClick();
        until(() -> a.effectItem.getParentPath().equals("effect2/"));
        assertEquals("effect2/mask.png", a.effectItem.getMaskPath());

        // the blur slider re-blurs the unblurred photo with radius progress / 4
        SeekBar seek = a.findViewById(R.id.blurseekBar);
        seek.setProgress(20);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        back = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.background)).getDrawable()).getBitmap();
        // With radius 20 / 4 = 5, less blue reaches the pixel above the edge than in the first
        // blur.
        assertTrue(Color.blue(back.getPixel(150, 94)) < Color.blue(edge));

        // replace the front photo, then the back one, with pictures from the gallery
        MediaProvider.dir = Environment.getExternalStorageDirectory();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        photo("green.png", GREEN, GREEN);
        Uri green = Uri.parse("content://media/external/images/media/green.png");
        // Dialog item 0 replaces the front photo and item 1 the back one. Each choice must start
        // an ACTION_PICK, and that pick's result carries the green content URI.
        for (int item = 0; item < 2; item++) {
            a.findViewById(R.id.gallery_button).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(dialog).clickOnItem(item);
            Intent pick = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(green));
        }
        canvas = draw(a.canvas_layout);
        assertTrue(near(GREEN, canvas.getPixel(cx, cy)));
        assertTrue(near(GREEN, canvas.getPixel(10, 10)));

        // Next shows the filter stage; a filter goes on the front photo only
        a.findViewById(R.id.next_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.filterlayout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tick_btn).getVisibility());
        a.findViewById(R.id.radioFront).performClick();
        // Filter 19 is expected to be a lookup filter. The renderer's private fields are read by
        // reflection to see which bitmap and which filter it holds, and so which layer the radio
        // choice targets.
        a.setFilter(19);
        Object renderer = a.filterGPUImage;
        assertSame(a.forgroundBitmap, ReflectionHelpers.getField(renderer, "mImage"));
        assertEquals("GPUImageLookupFilter", ReflectionHelpers.getField(renderer, "mFilter").getClass().getSimpleName());
        a.findViewById(R.id.radioBack).performClick();
        a.setFilter(0);
        assertSame(a.backgroundBitmap, ReflectionHelpers.getField(renderer, "mImage"));

        // the tick hands the composed picture to the result screen
        a.findViewById(R.id.tick_btn).performClick();
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("isImage", false));
        // The saved bitmap has the canvas width and green at the same (cx, cy), so the composed
        // canvas is what gets handed on.
        assertEquals(a.canvas_layout.getWidth(), FinalActivity.savedBmp.getWidth());
        assertTrue(near(GREEN, FinalActivity.savedBmp.getPixel(cx, cy)));

        // Back on the filter stage goes back to the shapes; Next goes to the filters again
        a.onBackPressed();
        // Back on the filter stage does not finish the activity. It returns to the shape list.
        assertFalse(a.isFinishing());
        assertEquals(View.VISIBLE, shapes.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.filterlayout).getVisibility());
        a.findViewById(R.id.next_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.filterlayout).getVisibility());
    }

    @Test
    public void aShapeMissingItsMaskLeavesTheLastShape() throws Exception {
        // Removing mask.png from the device pack leaves a third shape that cannot be shown.
        new File(PIPCameraActivityTest.devicePack(), "mask.png").delete();
        Intent intent = new Intent().putExtra("imageUri", Uri.fromFile(photo("pip.png", RED, BLUE)).toString());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Three shapes are expected: the two asset shapes plus the device pack.
        until(() -> a.imageFor.customImage != null && a.effectItemArrayList.size() == 3);
        CustomImage shown = a.imageFor.customImage;
        RecyclerView shapes = a.findViewById(R.id.my_recycler_view);
        shapes.measure(0, 0);
        shapes.layout(0, 0, 1000, 100);
        shapes.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.thumb_image).performClick();
        until(() -> a.effectItem.isFromDevice);
        // Once the broken device pack is selected, the same CustomImage instance is still shown.
        assertSame(shown, a.imageFor.customImage);
        // nor one whose info.json has no coordinate block
        EffectItem plain = new EffectItem();
        plain.isFromDevice = true;
        plain.setParentPath(a.effectItem.getParentPath());
        try (FileWriter w = new FileWriter(new File(plain.getParentPath(), "info.json"))) {
            w.write("{}");
        }
        // The details are loaded straight from info.json "{}" and passed to onDetailLoaded,
        // bypassing the task's background run. With no coordinate block, the shown photo again
        // stays the same.
        a.onDetailLoaded(new LoadEffectDetailsAysncTask(a, a).loadCoordinateFile(plain));
        assertSame(shown, a.imageFor.customImage);
    }
}
