package com.jallafen.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.jallafen.R;

public class IFWaldenFilter extends InstaFilter {

    /**
     * Yellowish per-channel map, then vignette.
     */
    public static final String SHADER = "precision lowp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;  //map\n" +
            " uniform sampler2D inputImageTexture3;  //vignette\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
            "     texel.r = texture2D(inputImageTexture2, vec2(texel.r, .16666)).r;\n" +
            "     texel.g = texture2D(inputImageTexture2, vec2(texel.g, .5)).g;\n" +
            "     texel.b = texture2D(inputImageTexture2, vec2(texel.b, .83333)).b;\n" +
            "     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n" +
            "     float d = dot(tc, tc);\n" +
            "     texel.r = texture2D(inputImageTexture3, vec2(d, texel.r)).r;\n" +
            "     texel.g = texture2D(inputImageTexture3, vec2(d, texel.g)).g;\n" +
            "     texel.b = texture2D(inputImageTexture3, vec2(d, texel.b)).b;\n" +
            "     gl_FragColor = vec4(texel, 1.0);\n" +
            " }";

    public IFWaldenFilter(Context aContext) {
        super(SHADER, 2);
        bitmaps[0] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.walden_map);
        bitmaps[1] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.vignette_map);
    }

}
