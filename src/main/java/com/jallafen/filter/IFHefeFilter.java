/*
 * Produces the Hefe look. The photo is multiplied by an edge burn texture, passed through a
 * per-channel map, and blended 30% toward a luma gradient map. A half-strength soft light and a
 * quarter-strength metal screen follow. The constructor decodes the five textures in sampler
 * order.
 */
package com.jallafen.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.jallafen.R;

/**
 * Multiplying by edgeBurn can only keep or darken a value, since both factors are in 0..1. In the
 * soft light step, soft = 0.5 gives 2 * t * 0.5 + t * t * 0 = t, so mid-grey areas are left
 * unchanged. The metal screen never darkens: texel 0.5 under metal 1.0 gives 1 - 0.5 * 0.75 =
 * 0.625.
 */
public class IFHefeFilter extends InstaFilter {

    /**
     * Edge burn, per-channel map, gradient map, soft light, then metal.
     */
    public static final String SHADER = "precision lowp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;  //edgeBurn\n" +
            " uniform sampler2D inputImageTexture3;  //map\n" +
            " uniform sampler2D inputImageTexture4;  //gradientMap\n" +
            " uniform sampler2D inputImageTexture5;  //softLight\n" +
            " uniform sampler2D inputImageTexture6;  //metal\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
            "     texel *= texture2D(inputImageTexture2, textureCoordinate).rgb;\n" +
            "     texel.r = texture2D(inputImageTexture3, vec2(texel.r, .16666)).r;\n" +
            "     texel.g = texture2D(inputImageTexture3, vec2(texel.g, .5)).g;\n" +
            "     texel.b = texture2D(inputImageTexture3, vec2(texel.b, .83333)).b;\n" +
            "     float lum = dot(texel, vec3(.3, .59, .11));\n" +
            "     texel = mix(texel, texture2D(inputImageTexture4, vec2(lum, .5)).rgb, 0.3);\n" +
            "     vec3 soft = texture2D(inputImageTexture5, textureCoordinate).rgb;\n" +
            "     texel = mix(texel, 2.0 * texel * soft + texel * texel * (1.0 - 2.0 * soft), 0.5);\n" +
            "     vec3 metal = texture2D(inputImageTexture6, textureCoordinate).rgb;\n" +
            "     texel = 1.0 - (1.0 - texel) * (1.0 - metal * 0.25);\n" +
            "     gl_FragColor = vec4(texel, 1.0);\n" +
            " }";

    public IFHefeFilter(Context aContext) {
        // The count 5 equals the bitmaps filled below, one for each of inputImageTexture2..6.
        super(SHADER, 5);
        bitmaps[0] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.edge_burn);
        bitmaps[1] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.hefe_map);
        bitmaps[2] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.hefe_gradient_map);
        bitmaps[3] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.soft_light);
        bitmaps[4] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.metal);
    }

}
