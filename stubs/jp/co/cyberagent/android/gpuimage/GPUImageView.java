package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stands in for the GPU renderer's view (GPUImage 1.x GPUImageView): GL does not run here, so it
 * shows the image it was given, unfiltered. With the renderer's enableSave set, requestRender hands
 * the current image to FilterRenderer.mBitmap.
 */
public class GPUImageView extends ImageView {

    private final GPUImage mGPUImage;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGPUImage = new GPUImage(context);
    }

    public void setFilter(GPUImageFilter filter) {
        mGPUImage.setFilter(filter);
    }

    public void setImage(Bitmap bitmap) {
        mGPUImage.setImage(bitmap);
        setImageBitmap(bitmap);
    }

    public void requestRender() {
        if (mGPUImage.mRenderer.enableSave) {
            FilterRenderer.mBitmap = mGPUImage.mCurrentBitmap;
        }
        invalidate();
    }

    public GPUImage getGPUImage() {
        return mGPUImage;
    }
}
