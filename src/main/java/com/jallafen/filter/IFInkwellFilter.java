/*
 * Produces a black and white look by reducing each pixel to luma and reading all three output
 * channels from one row of a map texture.
 */
package com.jallafen.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.jallafen.R;

/**
 * With weights .3, .59 and .11, pure red gives lum 0.3 and white gives 1.0. The output depends
 * only on lum, so any two colours with equal luma render identically.
 */
public class IFInkwellFilter extends InstaFilter {

    /**
     * Black and white through a luma map.
     */
    public static final String SHADER = "precision lowp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;  //map\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
            "     float lum = dot(texel, vec3(.3, .59, .11));\n" +
            "     texel = texture2D(inputImageTexture2, vec2(lum, .5)).rgb;\n" +
            "     gl_FragColor = vec4(texel, 1.0);\n" +
            " }";

    public IFInkwellFilter(Context aContext) {
        // One bitmap, for inputImageTexture2.
        super(SHADER, 1);
        bitmaps[0] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.inkwell_map);
    }

}
