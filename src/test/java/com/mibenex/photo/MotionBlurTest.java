/*
 * Each check runs a filter on a black square with a white dot or column, made by dot. It then
 * compares single pixels on the red channel, which equals every channel for these grey results.
 */
package com.mibenex.photo;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The blur rules on small bitmaps: box blur, motion blur along its angle.
 */
@RunWith(RobolectricTestRunner.class)
public class MotionBlurTest {

    /** A black square with one white pixel (or one white column) in the middle. */
    static Bitmap dot(int size, boolean column) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        // With column set the loop covers every row; otherwise it covers only the middle row, so
        // one pixel at (size/2, size/2) turns white.
        for (int y = column ? 0 : size / 2; y <= (column ? size - 1 : size / 2); y++) {
            b.setPixel(size / 2, y, Color.WHITE);
        }
        return b;
    }

    static int red(Bitmap b, int x, int y) {
        return Color.red(b.getPixel(x, y));
    }

    @Test
    public void boxBlurSpreadsEvenlyOverItsSquare() {
        Bitmap src = dot(7, false);
        assertEquals(255, red(MotionBlur.blur(0, src), 3, 3));
        Bitmap blurred = MotionBlur.blur(1, src);
        // Radius 1 averages a 3×3 square. Every pixel whose square holds the dot, such as (2,2)
        // and (4,3), gets 255/9 = 28.3, stored as 28. (5,3) and (3,1) are two away and stay black.
        assertEquals(28, red(blurred, 2, 2));
        assertEquals(28, red(blurred, 4, 3));
        assertEquals(0, red(blurred, 5, 3));
        assertEquals(0, red(blurred, 3, 1));
        assertEquals(255, red(src, 3, 3));
        assertTrue(blurred.isMutable());
    }

    @Test
    public void motionBlurSmearsAlongItsAngleOnly() {
        Bitmap column = dot(41, true);
        // Any row would do, as the column fills every row; amount 0 leaves it untouched.
        assertEquals(255, red(MotionBlur.doMotionBlur(column, 0, 0), 20, 5));
        Bitmap across = MotionBlur.doMotionBlur(column, 3, 0);
        assertTrue(red(across, 20, 5) < 255);
        assertTrue(red(across, 26, 5) > 0);
        // At amount 3 and angle 0 the column spreads sideways and fades with distance. Some of it
        // reaches x=26, six to the right, and none reaches x=28.
        assertTrue(red(across, 21, 5) > red(across, 24, 5));
        assertEquals(0, red(across, 28, 5));
        // along the column (90 degrees) a column stays as it is
        Bitmap along = MotionBlur.doMotionBlur(column, 3, 90);
        assertEquals(255, red(along, 20, 5));
        assertEquals(0, red(along, 21, 5));
        // a larger amount reaches further
        assertTrue(red(MotionBlur.doMotionBlur(column, 5, 0), 40, 5) > 0);
    }
}
