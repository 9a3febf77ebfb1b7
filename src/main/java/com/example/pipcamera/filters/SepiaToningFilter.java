/*
 * Tones each pixel sepia and keeps its alpha. The pixel is first made gray with weights 0.3, 0.59
 * and 0.11. Then depth times 20 is added to red, depth times 10 to green, and nothing to blue.
 * Each channel is capped at 255.
 */
package com.example.pipcamera.filters;

import android.graphics.Color;

public class SepiaToningFilter extends PointFilter {

    final double GS_RED = 0.3;
    final double GS_GREEN = 0.59;
    final double GS_BLUE = 0.11;

    int depth;
    int A, R, G, B;

    /**
     * These are offsets per unit of depth, so a higher depth pushes the gray further toward red
     * and yellow.
     */
    int red = 20;
    int blue = 0;
    int green = 10;

    public SepiaToningFilter(int depth) {
        canFilterIndexColorModel = true;
        this.depth = depth;
    }

    public int filterRGB(int x, int y, int rgb) {
        this.A = Color.alpha(rgb);
        this.R = Color.red(rgb);
        this.G = Color.green(rgb);
        this.B = Color.blue(rgb);

        // to grayscale
        this.R = this.G = this.B = (int) (GS_RED * this.R + GS_GREEN * this.G + GS_BLUE * this.B);

        // final adjustments
        this.R = this.R + (this.depth * this.red);
        // Only the upper bound is enforced. For example, with depth 5 and gray 200, red becomes
        // 300 and is capped at 255, while green becomes 250.
        if (this.R > 255)
            this.R = 255;

        this.G = this.G + (this.depth * this.green);
        if (this.G > 255)
            this.G = 255;

        this.B = this.B + (this.depth * this.blue);
        if (this.B > 255)
            this.B = 255;

        return Color.argb(this.A, this.R, this.G, this.B);
    }

    public String toString() {
        return "Colors/Sepia";
    }

}
