package jp.co.cyberagent.android.gpuimage.util;

/**
 * Stands in for the GPU renderer's shader tools: GL does not run here, so no program is built and
 * sp_Image, the id of the textured-quad program Effect draws with, stays 0.
 */
public class riGraphicTools {
    public static int sp_Image;
}
