/*
 * Builds the Brannan look: a fragment shader plus five lookup bitmaps handed to the InstaFilter
 * base class. The shader reads the source pixel and passes it through a curve lookup, a colour
 * matrix, a center-weighted blend, a contrast curve, a brightness-indexed mix and a final screen
 * curve.
 */
package com.jallafen.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.jallafen.R;

public class IFBrannanFilter extends InstaFilter {

    /**
     * Each curve lookup samples a texture row at y 0.5, using a channel's value as x, so that a
     * value of 0.25 reads column 0.25 of the strip. For the blend, tc maps coordinates to -1..1
     * and d is their squared distance from the center. At the center d=0 and smoothstep gives 0,
     * so the blowout sample is kept; at a corner d=2 clamps to 1, so the processed texel is kept.
     * The luma step indexes one lookup by a single dot product and mixes it 50/50 with the texel.
     * Alpha is always 1.0.
     */
    public static final String SHADER = "precision lowp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;  //process\n" +
            " uniform sampler2D inputImageTexture3;  //blowout\n" +
            " uniform sampler2D inputImageTexture4;  //contrast\n" +
            " uniform sampler2D inputImageTexture5;  //luma\n" +
            " uniform sampler2D inputImageTexture6;  //screen\n" +
            " \n" +
            " mat3 saturateMatrix = mat3(\n" +
            "                            1.105150,\n" +
            "                            -0.044850,\n" +
            "                            -0.046000,\n" +
            "                            -0.088050,\n" +
            "                            1.061950,\n" +
            "                            -0.089200,\n" +
            "                            -0.017100,\n" +
            "                            -0.017100,\n" +
            "                            1.132900);\n" +
            " \n" +
            " vec3 luma = vec3(.3, .59, .11);\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     \n" +
            "     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
            "     \n" +
            "     vec2 lookup;\n" +
            "     lookup.y = 0.5;\n" +
            "     lookup.x = texel.r;\n" +
            "     texel.r = texture2D(inputImageTexture2, lookup).r;\n" +
            "     lookup.x = texel.g;\n" +
            "     texel.g = texture2D(inputImageTexture2, lookup).g;\n" +
            "     lookup.x = texel.b;\n" +
            "     texel.b = texture2D(inputImageTexture2, lookup).b;\n" +
            "     \n" +
            "     texel = saturateMatrix * texel;\n" +
            "     \n" +
            "     \n" +
            "     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n" +
            "     float d = dot(tc, tc);\n" +
            "     vec3 sampled;\n" +
            "     lookup.y = 0.5;\n" +
            "     lookup.x = texel.r;\n" +
            "     sampled.r = texture2D(inputImageTexture3, lookup).r;\n" +
            "     lookup.x = texel.g;\n" +
            "     sampled.g = texture2D(inputImageTexture3, lookup).g;\n" +
            "     lookup.x = texel.b;\n" +
            "     sampled.b = texture2D(inputImageTexture3, lookup).b;\n" +
            "     float value = smoothstep(0.0, 1.0, d);\n" +
            "     texel = mix(sampled, texel, value);\n" +
            "     \n" +
            "     lookup.x = texel.r;\n" +
            "     texel.r = texture2D(inputImageTexture4, lookup).r;\n" +
            "     lookup.x = texel.g;\n" +
            "     texel.g = texture2D(inputImageTexture4, lookup).g;\n" +
            "     lookup.x = texel.b;\n" +
            "     texel.b = texture2D(inputImageTexture4, lookup).b;\n" +
            "     \n" +
            "     \n" +
            "     lookup.x = dot(texel, luma);\n" +
            "     texel = mix(texture2D(inputImageTexture5, lookup).rgb, texel, .5);\n" +
            "\n" +
            "     lookup.x = texel.r;\n" +
            "     texel.r = texture2D(inputImageTexture6, lookup).r;\n" +
            "     lookup.x = texel.g;\n" +
            "     texel.g = texture2D(inputImageTexture6, lookup).g;\n" +
            "     lookup.x = texel.b;\n" +
            "     texel.b = texture2D(inputImageTexture6, lookup).b;\n" +
            "     \n" +
            "     gl_FragColor = vec4(texel, 1.0);\n" +
            " }";

    /**
     * The count 5 matches the five extra samplers inputImageTexture2 to 6. The bitmaps are decoded
     * in the same order as the shader labels those samplers: process, blowout, contrast, luma,
     * screen.
     */
    public IFBrannanFilter(Context aContext) {
        super(SHADER, 5);
        bitmaps[0] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.brannan_process);
        bitmaps[1] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.brannan_blowout);
        bitmaps[2] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.brannan_contrast);
        bitmaps[3] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.brannan_luma);
        bitmaps[4] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.brannan_screen);
    }

}
