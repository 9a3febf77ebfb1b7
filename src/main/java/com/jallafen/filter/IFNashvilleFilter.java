package com.jallafen.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.jallafen.R;

public class IFNashvilleFilter extends InstaFilter {

    /**
     * Pink-tinted per-channel map.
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
            "     texel.r = texture2D(inputImageTexture2, vec2(texel.r, .16666)).r;\n" +
            "     texel.g = texture2D(inputImageTexture2, vec2(texel.g, .5)).g;\n" +
            "     texel.b = texture2D(inputImageTexture2, vec2(texel.b, .83333)).b;\n" +
            "     gl_FragColor = vec4(texel, 1.0);\n" +
            " }";

    public IFNashvilleFilter(Context aContext) {
        super(SHADER, 1);
        bitmaps[0] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.nashville_map);
    }

}
