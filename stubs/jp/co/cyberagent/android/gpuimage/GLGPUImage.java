/*
 * Stores the filter and effect layers without using them, ignores flipVertical and hands over the
 * raw camera preview frame, whereas GPUImage draws the preview through its filter on the GL thread
 * and applies both flips.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import jp.co.cyberagent.android.gpuimage.util.Effect;

/**
 * Stands in for the GPU renderer of the PIP and magazine previews (GPUImage 1.x with effect
 * layers): GL does not run here, so nothing is drawn. While a camera is set up a frame loop runs in
 * place of the GL thread; when isCreated is set it hands the camera's last preview frame (a blank
 * frame of the preview size when none came) to onBitmapLoaded on the main thread.
 */
public class GLGPUImage {

    /** A capture request: the next frame goes to the LoadBitmapCallback. */
    public static volatile boolean isCreated;

    private static volatile GLGPUImage sActive;
    private static Thread sFrameLoop;

    public final GLRenderer mRenderer = new GLRenderer();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private GLSurfaceView mSurfaceView;
    private GPUImageFilter mFilter;
    private LoadBitmapCallback mCallback;
    private Effect mEffect, mMask, mFrameEffect;
    private Camera.Size mCameraSize;
    private int mRotation;
    private boolean mFlipHorizontal;
    private volatile byte[] mFrame;

    public GLGPUImage(Context context) {
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        mSurfaceView = view;
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    public void setLoadBitmapCallback(LoadBitmapCallback callback) {
        mCallback = callback;
    }

    public void setEffect(Effect effect, Effect mask, Effect frame) {
        mEffect = effect;
        mMask = mask;
        mFrameEffect = frame;
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        mRotation = degrees;
        mFlipHorizontal = flipHorizontal;
        mFrame = null;
        mCameraSize = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                mFrame = data;
            }
        });
        camera.startPreview();
        sActive = this;
        startFrameLoop();
    }

    private static synchronized void startFrameLoop() {
        if (sFrameLoop != null) {
            return;
        }
        sFrameLoop = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    GLGPUImage image = sActive;
                    if (isCreated && image != null && image.mCallback != null) {
                        isCreated = false;
                        image.deliverFrame();
                    }
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "GLGPUImage-frames");
        sFrameLoop.setDaemon(true);
        sFrameLoop.start();
    }

    private void deliverFrame() {
        Camera.Size size = mRenderer.mPreviewSize != null ? mRenderer.mPreviewSize : mCameraSize;
        final Bitmap frame = GPUImage.frame(mFrame, size.width, size.height, mRotation, mFlipHorizontal);
        final LoadBitmapCallback callback = mCallback;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onBitmapLoaded(frame);
            }
        });
    }

    /** Stands in for the effect renderer's settings: it holds them, nothing is drawn. */
    public static class GLRenderer {
        public int effectOrientation;
        public boolean effectFilpHorizontal;
        public boolean isFrame;
        Camera.Size mPreviewSize;

        public void setPreviewSize(Camera.Size size) {
            mPreviewSize = size;
        }
    }
}
