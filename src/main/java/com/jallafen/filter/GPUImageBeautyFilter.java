/*
 * GPUImage filter that keeps the library's pass-through vertex shader and supplies its own
 * fragment shader for skin smoothing.
 */
package com.jallafen.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Skin smoothing: each pixel is averaged with its neighbours on two rings, weighting neighbours
 * by how close their colour is (so edges stay sharp), and the smoothed colour replaces the
 * original in proportion to how skin-like (warm, mid-bright) the pixel is.
 */
public class GPUImageBeautyFilter extends GPUImageFilter {

    /**
     * The 16 samples lie on 8 directions 45 degrees apart, at 0.006 or 0.012 texture units out. A
     * sample's weight falls from 1 at the same colour to 0 at a colour distance of 0.25. Example:
     * a fully skin-like pixel takes 80% of the smoothed colour and gains 0.03 in brightness, while
     * a pixel with no skin likeness still takes 30%. Output alpha is always 1.
     */
    public static final String BEAUTY_FRAGMENT_SHADER = "precision mediump float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " \n" +
            " const vec2 step = vec2(0.003, 0.003);\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     vec3 centre = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
            "     vec3 sum = centre;\n" +
            "     float weights = 1.0;\n" +
            "     for (int ring = 1; ring <= 2; ring++) {\n" +
            "         for (int i = 0; i < 8; i++) {\n" +
            "             float angle = float(i) * 0.785398;\n" +
            "             vec2 offset = vec2(cos(angle), sin(angle)) * step * float(ring * 2);\n" +
            "             vec3 sample = texture2D(inputImageTexture, textureCoordinate + offset).rgb;\n" +
            "             float w = max(0.0, 1.0 - distance(sample, centre) * 4.0);\n" +
            "             sum += sample * w;\n" +
            "             weights += w;\n" +
            "         }\n" +
            "     }\n" +
            "     vec3 smoothed = sum / weights;\n" +
            "     float skin = smoothstep(0.05, 0.2, centre.r - centre.b) * smoothstep(0.2, 0.45, centre.r);\n" +
            "     vec3 result = mix(centre, smoothed, 0.3 + 0.5 * skin);\n" +
            "     gl_FragColor = vec4(result + vec3(0.03) * skin, 1.0);\n" +
            " }";

    public GPUImageBeautyFilter() {
        super(NO_FILTER_VERTEX_SHADER, BEAUTY_FRAGMENT_SHADER);
    }
}
