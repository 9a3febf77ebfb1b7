/*
 * Holds the radius and input allocation handed to the blur script between calls. When forEach
 * runs, it writes NewEffects' CPU Gaussian blur of the input bitmap into the output allocation's
 * bitmap, so setInput must come before forEach.
 */
package com.example.pipcamera;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;

import com.example.pipcamera.util.NewEffects;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the device's RenderScript blur intrinsic, which the host (Robolectric) runs as a
 * no-op: forEach blurs the input allocation's bitmap by the set radius (a Gaussian, as the
 * intrinsic does) into the output allocation's bitmap. Registered in robolectric.properties.
 */
@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur {

    /**
     * 5 is the radius used when setRadius is never called.
     */
    private float radius = 5f;
    private Allocation input;

    @Implementation
    protected void setRadius(float radius) {
        this.radius = radius;
    }

    @Implementation
    protected void setInput(Allocation input) {
        this.input = input;
    }

    @Implementation
    protected void forEach(Allocation output) {
        // Both allocations must be backed by bitmaps. The output must be at least as large as the
        // input, because the copy uses the input's width and height for both.
        Bitmap in = ReflectionHelpers.getField(input, "mBitmap");
        Bitmap out = ReflectionHelpers.getField(output, "mBitmap");
        Bitmap blurred = NewEffects.applyGaussianBlur(in, radius);
        // The copy goes through a row-major int array with a row stride equal to the input width.
        int[] pixels = new int[in.getWidth() * in.getHeight()];
        blurred.getPixels(pixels, 0, in.getWidth(), 0, 0, in.getWidth(), in.getHeight());
        out.setPixels(pixels, 0, in.getWidth(), 0, 0, in.getWidth(), in.getHeight());
    }
}
