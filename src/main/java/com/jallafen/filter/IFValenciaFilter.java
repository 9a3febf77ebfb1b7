/*
 * Produces the Valencia look. Each channel goes through a three-row map, then the result is
 * blended half-and-half with a gradient map looked up by luma. The constructor decodes both
 * textures in sampler order.
 */
package com.jallafen.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.jallafen.R;

/**
 * Luma uses weights .3, .59 and .11, read from the already mapped texel. The 0.5 mix means a
 * mapped channel of 0.2 beside a gradient value of 0.8 gives 0.5.
 */
public class IFValenciaFilter extends InstaFilter {

    /**
     * Per-channel map, then a luma gradient map blended in.
     */
    public static final String SHADER = "precision lowp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;  //map\n" +
            " uniform sampler2D inputImageTexture3;  //gradientMap\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
            "     texel.r = texture2D(inputImageTexture2, vec2(texel.r, .16666)).r;\n" +
            "     texel.g = texture2D(inputImageTexture2, vec2(texel.g, .5)).g;\n" +
            "     texel.b = texture2D(inputImageTexture2, vec2(texel.b, .83333)).b;\n" +
            "     float lum = dot(texel, vec3(.3, .59, .11));\n" +
            "     texel = mix(texel, texture2D(inputImageTexture3, vec2(lum, .5)).rgb, 0.5);\n" +
            "     gl_FragColor = vec4(texel, 1.0);\n" +
            " }";

    public IFValenciaFilter(Context aContext) {
        // Two bitmaps: valencia_map for inputImageTexture2 and valencia_gradient_map for
        // inputImageTexture3.
        super(SHADER, 2);
        bitmaps[0] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.valencia_map);
        bitmaps[1] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.valencia_gradient_map);
    }

}
