/*
 * Passes the photo through unchanged, writing each pixel's RGB with alpha forced to 1.0 and using
 * no extra textures.
 */
package com.jallafen.filter;

import android.content.Context;

public class IFNormalFilter extends InstaFilter {

    /**
     * The photo as it is.
     */
    public static final String SHADER = "precision lowp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
            "     gl_FragColor = vec4(texel, 1.0);\n" +
            " }";

    public IFNormalFilter(Context aContext) {
        // A count of 0 extra textures, matching a shader that samples only inputImageTexture;
        // bitmaps is never written here.
        super(SHADER, 0);
    }

}
