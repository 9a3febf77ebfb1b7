/*
 * Helpers the collage tests import statically. image writes one-colour PNGs into the cache folder.
 * pick answers the activity's last picker request with those files. idle and settle run the main
 * looper, and touch and pixel send touches and read pixels in view coordinates.
 */
package com.rentavo.grid.collage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jallafen.ViewPagerActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the collage tests: pictures made for the try, the picker's answer, touches.
 */
public class CollageTests {

    /**
     * Counts the files image has written, so each gets its own name in the cache folder; it is
     * never reset here.
     */
    static int made = 0;

    /** A PNG file of one colour. */
    public static File image(int color, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + (made++) + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Answers the picker the activity started last, with these files as its picks. */
    public static void pick(Activity activity, File... files) {
        // Takes the request off the queue, so each pick answers exactly one request, and the
        // request must name ViewPagerActivity.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ViewPagerActivity.class.getName(), request.getComponent().getClassName());
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++)
            paths[i] = files[i].getAbsolutePath();
        // The picker's answer: the absolute paths under "data" and an "idValue" array of the same
        // length, all false.
        Intent data = new Intent().putExtra("data", paths).putExtra("idValue", new boolean[files.length]);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the background work has done, at most about five seconds. */
    public static void settle(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Stops as soon as done returns true; the idle after the loop runs whatever the finished
        // work posted back.
        for (int i = 0; i < 50 && !done.call(); i++) {
            idle();
            Thread.sleep(100);
        }
        idle();
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and meta state is 0; the event is recycled once
        // it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static int pixel(Bitmap bitmap, float x, float y) {
        // Coordinates are truncated to whole pixels, so (200.9, 100) reads pixel (200, 100).
        return bitmap.getPixel((int) x, (int) y);
    }
}
