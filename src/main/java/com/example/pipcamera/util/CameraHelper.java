/*
 * Wraps the static calls of android.hardware.Camera behind an instance and works out the preview
 * rotation. That rotation comes from the camera's mounting angle and the display's rotation.
 * getCameraInfo copies the platform info into CameraInfo2, which getCameraDisplayOrientation then
 * reads.
 */
package com.example.pipcamera.util;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * The device cameras for the camera screens: counts and opens them, and gives the rotation that
 * turns a camera's frames upright on the current display.
 */
public class CameraHelper {

    public CameraHelper(Activity activity) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        // Camera.open throws if the camera is busy or unavailable; the caller owns the opened
        // camera and must release it.
        return Camera.open(id);
    }

    /** Degrees the preview must turn clockwise; a front camera's frames come mirrored. */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        // Example: a front camera mounted at 270 on a display turned 90 gives (270 + 90) % 360 =
        // 0, then 360 - 0 = 360, and the final % 360 brings it back to 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // compensate the mirror
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: mounted at 90 with the display at 0 it gives 90; with the display at 270 it
        // gives (90 - 270 + 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /**
     * Holds only the two fields the rotation needs.
     */
    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
