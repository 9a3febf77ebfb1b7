package com.jallafen.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.jallafen.R;

public class IFHudsonFilter extends InstaFilter {

    /**
     * Overlay keyed by the background texture, then a cool per-channel map.
     */
    public static final String SHADER = "precision lowp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;  //background\n" +
            " uniform sampler2D inputImageTexture3;  //overlay\n" +
            " uniform sampler2D inputImageTexture4;  //map\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
            "     vec3 bbTexel = texture2D(inputImageTexture2, textureCoordinate).rgb;\n" +
            "     texel.r = texture2D(inputImageTexture3, vec2(bbTexel.r, texel.r)).r;\n" +
            "     texel.g = texture2D(inputImageTexture3, vec2(bbTexel.g, texel.g)).g;\n" +
            "     texel.b = texture2D(inputImageTexture3, vec2(bbTexel.b, texel.b)).b;\n" +
            "     texel.r = texture2D(inputImageTexture4, vec2(texel.r, .16666)).r;\n" +
            "     texel.g = texture2D(inputImageTexture4, vec2(texel.g, .5)).g;\n" +
            "     texel.b = texture2D(inputImageTexture4, vec2(texel.b, .83333)).b;\n" +
            "     gl_FragColor = vec4(texel, 1.0);\n" +
            " }";

    public IFHudsonFilter(Context aContext) {
        super(SHADER, 3);
        bitmaps[0] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.hudson_background);
        bitmaps[1] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.overlay_map);
        bitmaps[2] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.hudson_map);
    }

}
