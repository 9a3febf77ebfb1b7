/*
 * setFilter and setImage only keep their values and setUpCamera ignores flipVertical, whereas
 * GPUImage runs the camera preview and images through the filter on the GL thread and applies both
 * flips.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import jp.co.cyberagent.android.gpuimage.video.RecordDone;

/**
 * Stands in for the GPU renderer (this app's modified GPUImage 1.x): GL does not run here, so
 * nothing is drawn and no video is encoded. It keeps the filter and the image, and answers a
 * capture request (setBoolean(true) + getBitmap()) with the camera's last preview frame, or a
 * blank frame of the preview size when none came, through onBitmapLoaded on the main thread.
 */
public class GPUImage {

    public final GPUImageRenderer mRenderer = new GPUImageRenderer();
    public boolean finalStop;

    final Handler mMainHandler = new Handler(Looper.getMainLooper());
    GPUImageFilter mFilter = new GPUImageFilter();
    Bitmap mCurrentBitmap;
    private SurfaceView mSurfaceView;
    private LoadBitmapCallback mCallback;
    private boolean mCapture;
    private int mRotation;
    private boolean mFlipHorizontal;
    private int mFrameWidth, mFrameHeight;
    private volatile byte[] mFrame;

    public GPUImage(Context context) {
    }

    public void setGLSurfaceView(SurfaceView view) {
        mSurfaceView = view;
    }

    public void setOnLoadBitmapCallback(LoadBitmapCallback callback) {
        mCallback = callback;
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    void setImage(Bitmap bitmap) {
        mCurrentBitmap = bitmap;
    }

    public void deleteImage() {
        mCurrentBitmap = null;
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        mRotation = degrees;
        mFlipHorizontal = flipHorizontal;
        mFrame = null;
        Camera.Size size = camera.getParameters().getPreviewSize();
        mFrameWidth = size.width;
        mFrameHeight = size.height;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                mFrame = data;
            }
        });
        camera.startPreview();
    }

    /** true asks for the next frame; getBitmap() then delivers it. */
    public void setBoolean(boolean capture) {
        mCapture = capture;
    }

    public void getBitmap() {
        if (!mCapture || mCallback == null) {
            return;
        }
        mCapture = false;
        int w = mFrameWidth, h = mFrameHeight;
        if (w <= 0 || h <= 0) {
            w = Math.max(1, mSurfaceView == null ? 1 : mSurfaceView.getWidth());
            h = Math.max(1, mSurfaceView == null ? 1 : mSurfaceView.getHeight());
        }
        final Bitmap frame = frame(mFrame, w, h, mRotation, mFlipHorizontal);
        final LoadBitmapCallback callback = mCallback;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onBitmapLoaded(frame);
            }
        });
    }

    public void startVideo(int width, int height) {
        finalStop = false;
    }

    public void stopVideo(final RecordDone recordDone) {
        finalStop = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                recordDone.recordingDone();
            }
        });
    }

    /** An NV21 preview frame (or black where there is none) as ARGB, turned and mirrored as shown. */
    static Bitmap frame(byte[] nv21, int w, int h, int rotation, boolean flipHorizontal) {
        int[] argb = new int[w * h];
        boolean hasFrame = nv21 != null && nv21.length >= w * h * 3 / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (!hasFrame) {
                    argb[y * w + x] = 0xff000000;
                    continue;
                }
                int lum = Math.max(0, (nv21[y * w + x] & 0xff) - 16);
                int uv = w * h + (y >> 1) * w + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(1.164f * lum + 1.596f * v);
                int g = clamp(1.164f * lum - 0.813f * v - 0.391f * u);
                int b = clamp(1.164f * lum + 2.018f * u);
                argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        if (flipHorizontal) {
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    private static int clamp(float value) {
        return Math.min(255, Math.max(0, (int) value));
    }
}
