/*
 * Drives the blur editor MainViewScreen through its picker round trip and each blur type, judging
 * blur by the summed neighbour differences along rows of a synthetic picture with sharp columns
 * above and faint noise below. open writes the picture, answers the ViewPagerActivity request the
 * screen starts on launch and returns the screen; choose and slide click a control or move a seek
 * bar and then idle the main looper so posted rendering completes. drag maps picture coordinates
 * onto the view with MainView.fitMatrix and sends a down, moves and an up. Tests check painting,
 * per-type strength, focus and move modes, and a cancelled pick.
 */
package com.mibenex.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.jallafen.FinalActivity;
import com.jallafen.ViewPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlurEditorTest {

    /**
     * 200x150: black and white columns 8 px wide in the top half, a grey with slight noise below.
     */
    static Bitmap picture() {
        Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the noise, and so every edge sum, the same on each run.
        Random random = new Random(1);
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < 200; x++) {
                // (x / 8) % 2 alternates 0 and 255 every 8 px, so x 0 to 7 is black and 8 to 15
                // white; below row 75 values range from 124 to 132.
                int v = y < 75 ? ((x / 8) % 2) * 255 : 128 + random.nextInt(9) - 4;
                b.setPixel(x, y, Color.rgb(v, v, v));
            }
        }
        return b;
    }

    /** Sum of the red steps between neighbours along the rows from top to bottom. */
    static long edges(Bitmap b, int top, int bottom) {
        long sum = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 1; x < b.getWidth(); x++) {
                // Only red is read since the picture is grey; a sharp top row has 24 column
                // boundaries of 255 each, 6120 in all, so rows 0 to 74 sum 459,000.
                sum += Math.abs(Color.red(b.getPixel(x, y)) - Color.red(b.getPixel(x - 1, y)));
            }
        }
        return sum;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the editor and answers its picker request with the picture. */
    static MainViewScreen open() throws Exception {
        // Written to the cache directory; only its path goes back to the screen.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blur.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainViewScreen screen = Robolectric.buildActivity(MainViewScreen.class).setup().get();
        // The screen starts the picker itself on launch, with the camera allowed.
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), request.getComponent().getClassName());
        assertTrue(request.getBooleanExtra("showCamera", false));
        // Shaped like the picker's result: the path in data and a false idValue for a gallery
        // file.
        Intent data = new Intent().putExtra("data", new String[]{file.getPath()})
                .putExtra("idValue", new boolean[]{false});
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, data);
        idle();
        return screen;
    }

    static void choose(MainViewScreen screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    static void slide(MainViewScreen screen, int id, int progress) {
        SeekBar bar = screen.findViewById(id);
        bar.setProgress(progress);
        // setProgress does not call onStopTrackingTouch, which ends a real slide, so it is called
        // by hand before idling.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    /** Touch events on the paint view at picture coordinates (x0, y0, x1, y1, ...). */
    static void drag(ImagePaintView view, float... points) {
        // Maps the picture points in place into view coordinates.
        Matrix matrix = MainView.fitMatrix(view.image, view.getWidth(), view.getHeight());
        matrix.mapPoints(points);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            // The first pair is the down, the last the up and any between are moves; event times
            // grow with i.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, points[i], points[i + 1], 0));
        }
    }

    @Test
    public void normalBlurPaintedAlongTheFingerGoesToTheResultScreen() throws Exception {
        MainViewScreen screen = open();
        // Before a blur type is chosen the main view is shown.
        assertSame(screen.mainView, screen.editorView.getChildAt(0));
        Bitmap original = screen.mainView.image.originalImage;
        assertEquals(200, original.getWidth());

        choose(screen, R.id.e1);
        ImagePaintView paint = screen.imagePaintView;
        assertSame(paint, screen.editorView.getChildAt(0));
        assertEquals(View.VISIBLE, screen.drawLinear.getVisibility());
        assertEquals("Normal Blur", screen.blurType.getText().toString());
        assertTrue(paint.getWidth() > 0);
        long soft = edges(paint.blurredBitmap, 0, 75);
        // Normal blur at its default strength removes more than half of the top half's edges.
        assertTrue(soft < edges(original, 0, 75) / 2);
        // Raising the strength to 250 softens the columns further.
        slide(screen, R.id.blur_value, 250);
        assertTrue(edges(paint.blurredBitmap, 0, 75) < soft);

        // A horizontal stroke along y = 30 from x = 10 to 190.
        drag(paint, 10, 30, 100, 30, 190, 30);
        Bitmap edited = paint.image.image;
        // On the stroke the edited picture takes the blurred pixel, while 25 and 15 px off it, at
        // y = 5 and 45, the default brush leaves the original.
        assertEquals(paint.blurredBitmap.getPixel(60, 30), edited.getPixel(60, 30));
        assertNotEquals(original.getPixel(60, 30), edited.getPixel(60, 30));
        assertEquals(original.getPixel(60, 5), edited.getPixel(60, 5));
        assertEquals(original.getPixel(60, 45), edited.getPixel(60, 45));
        assertEquals(1, paint.paths.size());
        // a wider brush reaches further from the finger
        ((SeekBar) screen.findViewById(R.id.brush_size)).setProgress(80);
        // A stroke along y = 60 with the wider brush now blurs y = 45, 15 px away.
        drag(paint, 10, 60, 190, 60);
        assertEquals(paint.blurredBitmap.getPixel(60, 45), edited.getPixel(60, 45));

        choose(screen, R.id.done);
        // Confirming hands the edited bitmap itself to FinalActivity through its static field and
        // closes the editor.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isImage", false));
        assertSame(edited, FinalActivity.savedBmp);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void eachBlurTypeRendersAndItsSliderSetsTheStrength() throws Exception {
        MainViewScreen screen = open();
        Bitmap original = screen.mainView.image.originalImage;
        long sharp = edges(original, 0, 75);

        choose(screen, R.id.motionblur);
        GroupView group = screen.groupView;
        // Choosing a type checks its toggle in the GroupView.
        assertEquals(R.id.motionblur, group.getCheckedId());
        assertTrue(((ToggleView) screen.findViewById(R.id.motionblur)).isChecked());
        long motion = edges(screen.imagePaintView.blurredBitmap, 0, 75);
        assertTrue(motion < sharp / 2);
        // A strength of 2 blurs less than the default, so the edge sum rises.
        slide(screen, R.id.blur_value, 2);
        assertTrue(edges(screen.imagePaintView.blurredBitmap, 0, 75) > motion);
        // Back returns to the main view and the group falls back to e1.
        screen.onBackPressed();
        assertSame(screen.mainView, screen.editorView.getChildAt(0));
        assertEquals(R.id.e1, group.getCheckedId());

        choose(screen, R.id.boxblur);
        // Only one toggle is checked at a time.
        assertFalse(((ToggleView) screen.findViewById(R.id.e1)).isChecked());
        assertSame(screen.imagePaintView, screen.editorView.getChildAt(0));
        long box = edges(screen.imagePaintView.blurredBitmap, 0, 75);
        assertTrue(box < sharp / 2);
        slide(screen, R.id.blur_value, 100);
        assertTrue(edges(screen.imagePaintView.blurredBitmap, 0, 75) < box);
        screen.onBackPressed();

        // Radial blur renders in the main view, not the paint view; the centre pixel (100, 75)
        // stays as it was while the top rows soften.
        choose(screen, R.id.radialblur);
        Bitmap shown = screen.mainView.image.image;
        assertEquals(original.getPixel(100, 75), shown.getPixel(100, 75));
        long radial = edges(shown, 0, 20);
        assertTrue(radial < edges(original, 0, 20));
        slide(screen, R.id.blur_value, 300);
        // The same bitmap read before the slider change now has fewer edges, so the shown image is
        // redrawn in place.
        assertTrue(edges(shown, 0, 20) < radial);
        screen.onBackPressed();

        choose(screen, R.id.smartblur);
        // each type kept its own strength: normal its default, the others what their slider set
        assertEquals(120, screen.simpleBlurValue);
        assertEquals(2, screen.motionblurValue);
        assertEquals(100, screen.boxBlurValue);
        assertEquals(300, screen.radialBlurValue);
        shown = screen.mainView.image.image;
        // the noise below is smoothed away while the columns' edges stay sharp
        assertTrue(edges(shown, 80, 150) < edges(original, 80, 150) / 4);
        // Pixels 7 and 8 on row 10 lie either side of a column boundary and keep their exact
        // values.
        assertEquals(original.getPixel(7, 10), shown.getPixel(7, 10));
        assertEquals(original.getPixel(8, 10), shown.getPixel(8, 10));
        slide(screen, R.id.blur_value, 0);
        // At strength 0 most of the noise survives.
        assertTrue(edges(shown, 80, 150) > edges(original, 80, 150) / 2);
    }

    @Test
    public void focusKeepsACircleSharpMoveDragsThePictureAndACancelledPickCloses() throws Exception {
        MainViewScreen screen = open();
        choose(screen, R.id.e1);
        ImagePaintView paint = screen.imagePaintView;
        Bitmap original = screen.mainView.image.originalImage;
        choose(screen, R.id.focus);
        // Focus mode sets isFocusable on the paint view.
        assertTrue(paint.isFocusable);
        // two fingers 40 px apart (in the picture) around (100, 40)
        float[] fingers = {80, 40, 120, 40};
        // Mapped into view coordinates the same way drag does.
        MainView.fitMatrix(paint.image, paint.getWidth(), paint.getHeight()).mapPoints(fingers);
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            coords[i].x = fingers[2 * i];
            coords[i].y = fingers[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down for the first finger, then pointer-down for the second with index 1 shifted into
        // the action; isTouchUp stays false while fingers rest.
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        assertFalse(paint.isTouchUp);
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // Lifting both fingers ends the gesture and blurs outside the circle.
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 3, MotionEvent.ACTION_UP, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        assertTrue(paint.isTouchUp);
        Bitmap edited = paint.image.image;
        // The centre and a point 13 px from it stay sharp while 40 px away takes the blurred
        // pixel, so the circle reaches past 13 px but not 40.
        assertEquals(original.getPixel(100, 40), edited.getPixel(100, 40));
        assertEquals(original.getPixel(87, 40), edited.getPixel(87, 40));
        assertEquals(paint.blurredBitmap.getPixel(60, 40), edited.getPixel(60, 40));
        assertNotEquals(original.getPixel(60, 40), edited.getPixel(60, 40));

        choose(screen, R.id.position);
        assertTrue(paint.isMovable);
        // A 20 px move in the picture is 20 * scale px in the view, which is what image.x must
        // become.
        float scale = MainView.fitScale(edited, paint.getWidth(), paint.getHeight());
        Bitmap before = edited.copy(Bitmap.Config.ARGB_8888, false);
        // The last move repeats the end point so the up lands where the move stopped.
        drag(paint, 50, 100, 70, 100, 70, 100);
        assertEquals(20 * scale, paint.image.x, 0.01f);
        // Moving shifts the picture without repainting any pixel.
        assertTrue(before.sameAs(edited));
        // A second click turns move mode off.
        choose(screen, R.id.position);
        assertFalse(paint.isMovable);

        // A fresh screen whose picker request is cancelled finishes itself.
        MainViewScreen cancelled = Robolectric.buildActivity(MainViewScreen.class).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }
}
