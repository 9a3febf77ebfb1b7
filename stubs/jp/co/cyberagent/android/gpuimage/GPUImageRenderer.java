package jp.co.cyberagent.android.gpuimage;

/**
 * Stands in for the GPU renderer's state (GPUImage 1.x's renderer): GL does not run here. It holds
 * the camera texture id and the enableSave flag that GPUImageView.requestRender reads.
 */
public class GPUImageRenderer {
    public int mGLTextureId = -1;
    public boolean enableSave;
}
