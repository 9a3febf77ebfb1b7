/*
 * Produces the Sutro look as a fixed sequence over the photo: radial vignette, quarter-strength
 * metal screen, half-strength soft light, edge burn multiply, then curves. Each step reads the
 * previous result, so reordering the shader blocks changes the output. The constructor decodes the
 * five textures in sampler order.
 */
package com.jallafen.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.jallafen.R;

/**
 * d is 0 at the centre and 2 at the corners and keys the vignette lookup. The metal screen only
 * lightens: texel 0.5 under metal 1.0 gives 1 - 0.5 * 0.75 = 0.625. Soft light leaves a value
 * unchanged where soft is 0.5. The edge burn multiply only darkens, and the curves read row 0.5
 * for all channels.
 */
public class IFSutroFilter extends InstaFilter {

    /**
     * Vignette, metal screen, soft light, edge burn, then curves.
     */
    public static final String SHADER = "precision lowp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;  //vignette\n" +
            " uniform sampler2D inputImageTexture3;  //metal\n" +
            " uniform sampler2D inputImageTexture4;  //softLight\n" +
            " uniform sampler2D inputImageTexture5;  //edgeBurn\n" +
            " uniform sampler2D inputImageTexture6;  //curves\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
            "     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n" +
            "     float d = dot(tc, tc);\n" +
            "     texel.r = texture2D(inputImageTexture2, vec2(d, texel.r)).r;\n" +
            "     texel.g = texture2D(inputImageTexture2, vec2(d, texel.g)).g;\n" +
            "     texel.b = texture2D(inputImageTexture2, vec2(d, texel.b)).b;\n" +
            "     vec3 metal = texture2D(inputImageTexture3, textureCoordinate).rgb;\n" +
            "     texel = 1.0 - (1.0 - texel) * (1.0 - metal * 0.25);\n" +
            "     vec3 soft = texture2D(inputImageTexture4, textureCoordinate).rgb;\n" +
            "     texel = mix(texel, 2.0 * texel * soft + texel * texel * (1.0 - 2.0 * soft), 0.5);\n" +
            "     texel *= texture2D(inputImageTexture5, textureCoordinate).rgb;\n" +
            "     texel.r = texture2D(inputImageTexture6, vec2(texel.r, 0.5)).r;\n" +
            "     texel.g = texture2D(inputImageTexture6, vec2(texel.g, 0.5)).g;\n" +
            "     texel.b = texture2D(inputImageTexture6, vec2(texel.b, 0.5)).b;\n" +
            "     gl_FragColor = vec4(texel, 1.0);\n" +
            " }";

    public IFSutroFilter(Context aContext) {
        // Five bitmaps for inputImageTexture2..6. vignette_map, metal, soft_light and edge_burn
        // are shared with other filters, and only sutro_curves is specific to this one.
        super(SHADER, 5);
        bitmaps[0] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.vignette_map);
        bitmaps[1] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.metal);
        bitmaps[2] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.soft_light);
        bitmaps[3] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.edge_burn);
        bitmaps[4] = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.sutro_curves);
    }

}
