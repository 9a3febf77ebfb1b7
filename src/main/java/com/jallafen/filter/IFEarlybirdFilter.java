/*
 * Produces the Earlybird look as a chain of five texture lookups over the photo: curves, a
 * luma-keyed overlay, a radial vignette, a blowout and a final per-channel map. Each step reads
 * the previous step's texel, so the order of the blocks in SHADER is the order of the effects. The
 * constructor decodes the five textures in the same order as the samplers.
 */
package com.jallafen.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.jallafen.R;

/**
 * Curves and blowout read row 0.5 for every channel. The luma weights .3, .59 and .11 sum to 1, so
 * mix(vec3(lum), texel, 0.85) keeps luma unchanged; pure red (1, 0, 0) has lum 0.3 and becomes
 * (0.895, 0.045, 0.045), whose luma is still 0.3. That is why lum, computed before the mix,
 * remains a valid x for the overlay lookup. For the vignette, tc maps 0..1 onto -1..1, so d is 0
 * at the centre, 1 at the middle of each edge and 2 at the corners.
 */
public class IFEarlybirdFilter extends InstaFilter {

    /**
     * Curves, overlay, vignette, blowout and a final per-channel map.
     */
    public static final String SHADER = "precision lowp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;  //curves\n" +
            " uniform sampler2D inputImageTexture3;  //overlay\n" +
            " uniform sampler2D inputImageTexture4;  //vignette\n" +
            " uniform sampler2D inputImageTexture5;  //blowout\n" +
            " uniform sampler2D inputImageTexture6;  //map\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
            "     texel.r = texture2D(inputImageTexture2, vec2(texel.r, 0.5)).r;\n" +
            "     texel.g = texture2D(inputImageTexture2, vec2(texel.g, 0.5)).g;\n" +
            "     texel.b = texture2D(inputImageTexture2, vec2(texel.b, 0.5)).b;\n" +
            "     float lum = dot(texel, vec3(.3, .59, .11));\n" +
            "     texel = mix(vec3(lum), texel, 0.85);\n" +
            "     texel.r = texture2D(inputImageTexture3, vec2(lum, texel.r)).r;\n" +
            "     texel.g = texture2D(inputImageTexture3, vec2(lum, texel.g)).g;\n" +
            "     texel.b = texture2D(inputImageTexture3, vec2(lum, texel.b)).b;\n" +
            "     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n" +
            "     float d = dot(tc, tc);\n" +
            "     texel.r = texture2D(inputImageTexture4, vec2(d, texel.r)).r;\n" +
            "     texel.g = texture2D(inputImageTexture4, vec2(d, texel.g)).g;\n" +
            "     texel.b = texture2D(inputImageTexture4, vec2(d, texel.b)).b;\n" +
            "     texel.r = texture2D(inputImageTexture5, vec2(texel.r, 0.5)).r;\n" +
            "     texel.g = texture2D(inputImageTexture5, vec2(texel.g, 0.5)).g;\n" +
            "     texel.b = texture2D(inputImageTexture5, vec2(texel.b, 0.5)).b;\n" +
            "     texel.r = texture2D(inputImageTexture6, vec2(texel.r, .16666)).r;\n" +
            "     texel.g = texture2D(inputImageTexture6, vec2(texel.g, .5)).g;\n" +
            "     texel.b = texture2D(inputImageTexture6, vec2(texel.b, .83333)).b;\n" +
            "     gl_FragColor = vec4(texel, 1.0);\n" +
            " }";

    public IFEarlybirdFilter(Context aContext) {
        // Five bitmaps fill the five samplers after the photo. overlay_map and vignette_map are
        // the same resources that other filters here also load.
        super(SHADER, 5);
        bitmaps[0] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.earlybird_curves);
        bitmaps[1] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.overlay_map);
        bitmaps[2] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.vignette_map);
        bitmaps[3] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.earlybird_blowout);
        bitmaps[4] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.earlybird_map);
    }

}
