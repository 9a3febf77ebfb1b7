/*
 * Builds a 400 by 400 CollageEditorView in code, adds a 100-pixel and a 40-pixel photo, and feeds
 * it synthetic MotionEvents: one finger through the shared touch helper, two fingers through
 * twoFingers. The static image_touched is reset before each test because it is not tied to any one
 * view. The last test drives CollageModifierView from the collage package the same way; it has its
 * own sticker list and frame.
 */
package com.rentavo.grid.maker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rentavo.grid.collage.CollageModifierView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.rentavo.grid.collage.CollageTests.touch;
import static org.junit.Assert.*;

/**
 * Which photo or sticker a touch takes, and how the taken one moves and turns.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageEditorViewTest {

    CollageEditorView editor;
    CustomImage big, small;

    static Bitmap bitmap(int size) {
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is built with a null attribute set and never attached to a window, so measure
        // and layout give it its 400 by 400 bounds; without them its width and height would stay
        // 0.
        editor = new CollageEditorView(activity, null);
        editor.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        editor.layout(0, 0, 400, 400);
        // The asserts below need both photos to start centred at (200, 200), with the 40-pixel one
        // added last.
        editor.addImage(bitmap(100));
        editor.addImage(bitmap(40));
        big = editor.customImages.get(0);
        small = editor.customImages.get(1);
        // image_touched is static, so a value left by another test would carry over.
        CollageEditorView.image_touched = -1;
    }

    /**
     * A drag is down, one move, then up at the same spot; a zero offset makes it a plain tap.
     */
    void drag(float x, float y, float dx, float dy) {
        touch(editor, MotionEvent.ACTION_DOWN, x, y);
        touch(editor, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(editor, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    @Test
    public void theTopmostItemUnderTheTouchIsTakenAndBroughtToTheFront() {
        drag(170, 170, 0, 0);   // only the big photo is there
        // Taking the big photo moves it to the end of customImages, the front, and image_touched
        // records its new index 1.
        assertSame(big, editor.customImages.get(1));
        assertEquals(1, CollageEditorView.image_touched);
        drag(200, 200, 10, 0);  // both are there: the big one is now on top
        assertEquals(210, big.getCx(), 0);
        assertEquals(200, small.getCx(), 0);

        // The assert below needs a turn near 45 degrees, so the three calls add up: 20 + 20 + 5.
        // Turned that far, the 100-pixel square centred at (210, 200) reaches 210 + 50√2 ≈ 280.7
        // along x. (270, 200) is 60 pixels from the centre, past the unturned half-width of 50,
        // yet it lies inside; (270, 270) lies outside.
        big.setAngle(20);
        big.setAngle(20);
        big.setAngle(5);
        assertTrue(big.isTouched(270, 200));    // a corner of the turned photo
        assertFalse(big.isTouched(270, 270));

        drag(20, 20, 30, 30);   // nothing there: nothing moves
        assertEquals(210, big.getCx(), 0);
        assertEquals(200, small.getCx(), 0);

        editor.setSticker(bitmap(30));
        CustomSticker sticker = editor.stickerArray.get(0);
        drag(200, 200, 0, 15);  // a sticker over a photo is the one moved
        // The sticker's cy field goes from 200 to 215, so it too started at the view's centre,
        // while the big photo under it keeps 200.
        assertEquals(215, sticker.cy, 0);
        assertEquals(200, big.getCy(), 0);
    }

    @Test
    public void aMoveStopsAtTheEdgeTwoFingersTurnByStepsOfAtMostTwentyDegreesAndAPinchScales() {
        drag(200, 200, 150, 250);   // the centre may not leave the view downwards
        // The drag asks for (350, 450): x stays at 350, inside the 400-wide view, but y is refused
        // and stays at 200 rather than being clamped to 400.
        assertEquals(350, small.getCx(), 0);
        assertEquals(200, small.getCy(), 0);

        // The tap takes the small photo at its new centre. The fingers then turn from the level
        // pair (400, 200)-(300, 200) to (400, 210)-(300, 190), and atan(20 / 100) ≈ 11.3 degrees.
        touch(editor, MotionEvent.ACTION_DOWN, 350, 200);
        twoFingers(editor, MotionEvent.ACTION_MOVE, 400, 200, 300, 200);
        twoFingers(editor, MotionEvent.ACTION_MOVE, 400, 210, 300, 190);
        assertEquals(11.3, small.getAngle(), 0.1);
        // The vertical pair lies at 90 degrees, a step of about 78.7 from 11.3, far over twenty.
        twoFingers(editor, MotionEvent.ACTION_MOVE, 350, 250, 350, 150);
        assertEquals(11.3, small.getAngle(), 0.1);  // a jump of 79 degrees is dropped
        touch(editor, MotionEvent.ACTION_UP, 350, 200);

        touch(editor, MotionEvent.ACTION_DOWN, 350, 200);   // a pinch scales the one taken
        // ACTION_POINTER_DOWN with pointer index 1 shifted into the index bits reports a second
        // finger going down, with the two fingers 100 apart.
        twoFingers(editor, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 200, 300, 200);
        // Each side moves out by 20 per step, up to 480 and 220, that is 260 apart or 2.6 times
        // the start; the assert asks only for more than 1.3.
        for (int spread = 20; spread <= 80; spread += 20)
            twoFingers(editor, MotionEvent.ACTION_MOVE, 400 + spread, 200, 300 - spread, 200);
        assertTrue(small.getScalefactor() > 1.3f);
        // The big photo was not taken, so it keeps scale 1.
        assertEquals(1, big.getScalefactor(), 0);
        touch(editor, MotionEvent.ACTION_UP, 350, 200);

        touch(editor, MotionEvent.ACTION_DOWN, 200, 200);   // another item's pinch starts from its own scale
        twoFingers(editor, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 200, 150, 200);
        for (int spread = 20; spread <= 80; spread += 20)
            twoFingers(editor, MotionEvent.ACTION_MOVE, 250 + spread, 200, 150 - spread, 200);
        // The big photo gets the same distances, 100 growing to 260, so an equal scale within 0.01
        // shows the small photo's pinch carried nothing over.
        assertEquals(small.getScalefactor(), big.getScalefactor(), 0.01f);
    }

    @Test
    public void theModifierTurnsAStickerFromTheSecondFingersAngleAndDrawsItsFrameOverAll() {
        CollageModifierView modifier = new CollageModifierView(editor.getContext(), null);
        modifier.layout(0, 0, 320, 400);
        modifier.background = bitmap(400);
        modifier.setSticker(bitmap(40));
        com.rentavo.grid.collage.CustomSticker sticker = modifier.stickerArray.get(0);
        // The sticker's position is read back rather than assumed, and every touch below is placed
        // relative to it.
        float x = sticker.getCx(), y = sticker.getCy();
        touch(modifier, MotionEvent.ACTION_DOWN, x, y);
        twoFingers(modifier, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y + 50, x, y - 50);
        twoFingers(modifier, MotionEvent.ACTION_MOVE, x - 10, y + 50, x + 10, y - 50);
        assertEquals(11.3, sticker.getAngle(), 0.1);

        Bitmap red = bitmap(10);
        red.eraseColor(Color.RED);
        // The frame is a solid red 10-pixel bitmap; drawing the whole view must leave red at the
        // sticker's centre.
        modifier.setFrame(red);
        Bitmap drawn = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        modifier.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel((int) x, (int) y));
    }

    /**
     * Builds one event with two pointers and dispatches it to the view. PointerProperties ids
     * default to 0, so only the second is set to 1. obtain's trailing arguments are metaState 0,
     * buttonState 0, precision 1 by 1, deviceId 0, edgeFlags 0, source 0 and flags 0. The event is
     * recycled right after dispatch, so the view must not keep it.
     */
    static void twoFingers(View view, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        properties[1].id = 1;
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
