/*
 * Feeds hand-built ARGB int arrays, row-major with the width and height passed alongside, to each
 * CPU filter. The output is compared with values worked out by hand, covering clamping to 0–255,
 * alpha handling and the repetition of edge pixels. Noise and diffuse are random, so they are
 * checked by bounds and by having changed something rather than by exact values. The last test
 * fixes the pixel order of AndroidUtils.bitmapToIntArray and the spread of
 * NewEffects.applyGaussianBlur.
 */
package com.example.pipcamera.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.example.pipcamera.util.AndroidUtils;
import com.example.pipcamera.util.NewEffects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rule of each CPU pixel filter on small pixel arrays. */
@RunWith(RobolectricTestRunner.class)
public class PixelFiltersTest {

    /**
     * An alpha of 0x80 or more sets the sign bit of the packed int, which is why alpha is read
     * back with the unsigned shift >>>.
     */
    private static int argb(int a, int r, int g, int b) {
        return a << 24 | r << 16 | g << 8 | b;
    }

    private static int[] filled(int n, int pixel) {
        int[] p = new int[n];
        java.util.Arrays.fill(p, pixel);
        return p;
    }

    @Test
    public void pointFiltersApplyTheirRuleToEachPixel() {
        int[] in = {argb(0x80, 100, 100, 100), argb(0xff, 0x10, 0x20, 0x30)};
        // The grey pixel passes through unchanged, alpha 0x80 included. The coloured one gets 0x1c
        // in all three channels, below the plain mean of 0x20 (0x10, 0x20 and 0x30 average to
        // 0x20), so the channels are weighted unequally.
        assertArrayEquals(new int[]{argb(0x80, 100, 100, 100), argb(0xff, 0x1c, 0x1c, 0x1c)},
                new GrayscaleFilter().filter(in, 2, 1));
        // Each channel becomes 255 minus itself, for example 255 - 100 = 155 and 0xff - 0x10 =
        // 0xef, while alpha is kept. Passing 1 by 2 instead of 2 by 1 shows that the shape does
        // not matter to a point filter.
        assertArrayEquals(new int[]{argb(0x80, 155, 155, 155), argb(0xff, 0xef, 0xdf, 0xcf)},
                new InvertFilter().filter(in, 1, 2));
        // At depth 2 a grey of 100 becomes 140, 120 and 100, so red rises by 40, green by 20, and
        // blue stays.
        assertEquals(argb(0x80, 140, 120, 100), new SepiaToningFilter(2).filter(in, 2, 1)[0]);
        // grey has no colour difference to turn, and the tint drops alpha
        assertEquals(argb(0xff, 100, 100, 100), new TintImageFilter(50).filter(in, 2, 1)[0]);
    }

    @Test
    public void convolveWeighsNeighboursRepeatingTheEdgeAndKeepsAlpha() {
        // The 3x3 kernel is row-major. Its single weight sits at index 3, middle row and left
        // column, so each output pixel takes its left neighbour's colour while keeping its own
        // alpha. The first pixel has no left neighbour and repeats itself.
        float[] takeLeft = {0, 0, 0, 1, 0, 0, 0, 0, 0};
        int[] row = {argb(0xff, 10, 20, 30), argb(0x40, 200, 100, 50), argb(0xff, 1, 2, 3)};
        assertArrayEquals(new int[]{argb(0xff, 10, 20, 30), argb(0x40, 10, 20, 30), argb(0xff, 200, 100, 50)},
                new ConvolveFilter(takeLeft).filter(row, 3, 1));
        // A centre weight of 2 doubles every channel: 200 becomes 400 and is clamped to 255, 100
        // becomes 200, and 50 becomes 100, while alpha 0x40 is kept.
        float[] doubled = {0, 0, 0, 0, 2, 0, 0, 0, 0};
        assertEquals(argb(0x40, 255, 200, 100), new ConvolveFilter(doubled).filter(row, 3, 1)[1]);
        // sharpen keeps flat areas as they are
        assertArrayEquals(filled(9, argb(0xff, 100, 150, 200)), new SharpenFilter().filter(filled(9, argb(0xff, 100, 150, 200)), 3, 3));
    }

    @Test
    public void boostColorRaisesRedBlueOrGreenByHalf() {
        // Each boosted channel is multiplied by 1.5: 100 becomes 150, and 200 becomes 300, clamped
        // to 255. Mode 1 boosts red, 2 blue and 3 green.
        int[] in = {argb(0xff, 100, 100, 100), argb(0x7f, 200, 200, 200)};
        assertArrayEquals(new int[]{argb(0xff, 150, 100, 100), argb(0x7f, 255, 200, 200)},
                new BoostColorFilter(1).filter(in, 2, 1));
        assertEquals(argb(0xff, 100, 100, 150), new BoostColorFilter(2).filter(in, 2, 1)[0]);
        assertEquals(argb(0xff, 100, 150, 100), new BoostColorFilter(3).filter(in, 2, 1)[0]);
    }

    @Test
    public void brightningAddsDeltaHeldTo0And255() {
        int[] in = {argb(0xff, 10, 100, 240)};
        // 240 + 30 = 270 is clamped to 255, and 10 - 30 = -20 is clamped to 0.
        assertEquals(argb(0xff, 40, 130, 255), new BrightningFilter(30).filter(in, 1, 1)[0]);
        assertEquals(argb(0xff, 0, 70, 210), new BrightningFilter(-30).filter(in, 1, 1)[0]);
    }

    @Test
    public void gammaBelowOneDarkensAboveOneLightensEndsStay() {
        int[] in = {argb(0xff, 0, 128, 255)};
        GammaFilter gamma = new GammaFilter();
        // A new filter leaves the pixel unchanged, and 0 and 255 stay fixed at every gamma.
        assertEquals(in[0], gamma.filter(in, 1, 1)[0]);
        gamma.setGamma(.7f);
        // 255 * (128/255)^(1/0.7) = 95.2
        assertEquals(argb(0xff, 0, 95, 255), gamma.filter(in, 1, 1)[0]);
        gamma.setGamma(1.5f);
        // 255 * (128/255)^(1/1.5) = 160.6
        assertEquals(argb(0xff, 0, 161, 255), gamma.filter(in, 1, 1)[0]);
    }

    @Test
    public void glowAddsHalfOfTheBlurredImage() {
        // The blur of a flat image is the same flat image, so each channel gains half of itself:
        // 100 becomes 150, 200 becomes 300 and is clamped to 255, and alpha stays 0x80.
        int[] out = new GlowFilter().filter(filled(9, argb(0x80, 100, 200, 0)), 3, 3);
        assertArrayEquals(filled(9, argb(0x80, 150, 255, 0)), out);
        int[] spot = filled(9, argb(0xff, 0, 0, 0));
        spot[4] = argb(0xff, 160, 0, 0);
        // the centre weighs 4/16 in the blur: 160 + 0.5 * 40; a corner gets 0.5 * 10
        out = new GlowFilter().filter(spot, 3, 3);
        assertEquals(argb(0xff, 180, 0, 0), out[4]);
        assertEquals(argb(0xff, 5, 0, 0), out[0]);
    }

    @Test
    public void noiseMovesEachColourAtMost25AndKeepsAlpha() {
        // Red sits mid-range, while green at 0 and blue at 255 sit at the ends. Clamping therefore
        // shows up as green only rising to at most 25 and blue only falling to at least 230.
        int[] in = filled(400, argb(0x33, 100, 0, 255));
        int[] out = new NoiseFilter().filter(in, 20, 20);
        boolean changed = false;
        for (int p : out) {
            assertEquals(0x33, p >>> 24);
            assertTrue(Math.abs(((p >> 16) & 0xff) - 100) <= 25);
            assertTrue((p >> 8 & 0xff) <= 25 && (p & 0xff) >= 230);
            changed |= p != in[0];
        }
        // Requiring some pixel to change catches a filter that simply returns its input.
        assertTrue(changed);
    }

    @Test
    public void diffuseTakesAPixelAtMostFourAway() {
        int w = 12, h = 10;
        int[] in = new int[w * h];
        // Each pixel stores its own x in green and its own y in blue, so an output pixel tells
        // where it was taken from; a 12 by 10 grid keeps both values within a byte.
        for (int i = 0; i < in.length; i++) in[i] = argb(0xff, 0, i % w, i / w);
        int[] out = new DiffuseFilter().filter(in, w, h);
        int moved = 0;
        for (int i = 0; i < out.length; i++) {
            int x = (out[i] >> 8) & 0xff, y = out[i] & 0xff;
            assertTrue(Math.abs(x - i % w) <= 4 && Math.abs(y - i / w) <= 4);
            if (out[i] != in[i]) moved++;
        }
        // More than 60 of the 120 pixels must have come from somewhere else.
        assertTrue(moved > out.length / 2);
    }

    @Test
    public void pixelsAreRowMajorAndGaussianBlurSpreadsAPoint() {
        Bitmap bitmap = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(3, 1, 0xffffffff);
        // Pixel (3, 1) is at index 1 * 5 + 3 = 8 in row-major order. Index 3 * 3 + 1 = 10, where a
        // column-major layout would put it, stays 0 because a new bitmap starts transparent.
        int[] pixels = AndroidUtils.bitmapToIntArray(bitmap);
        assertEquals(0xffffffff, pixels[1 * 5 + 3]);
        assertEquals(0, pixels[3 * 3 + 1]);

        Bitmap spot = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        spot.eraseColor(0xff000000);
        spot.setPixel(4, 4, 0xffffffff);
        Bitmap blurred = NewEffects.applyGaussianBlur(spot, 3);
        int centre = blurred.getPixel(4, 4) & 0xff, near = blurred.getPixel(5, 4) & 0xff;
        assertTrue(centre < 255 && near > 0 && near < centre);
        // The blur is symmetric: the right neighbour equals the upper one.
        assertEquals(blurred.getPixel(5, 4), blurred.getPixel(4, 3));
        // At radius 3 the corner, four pixels away on both axes, stays opaque black.
        assertEquals(0xff000000, blurred.getPixel(0, 0));
        // A radius of 0.5 leaves the centre pixel unchanged.
        assertEquals(spot.getPixel(4, 4), NewEffects.applyGaussianBlur(spot, 0.5f).getPixel(4, 4));
    }
}
