package cn.beltevo.glcamera.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * The device's cameras (android.hardware.Camera): how many, opening one, its facing and the
 * rotation that shows its picture upright on the activity's display.
 */
public class CameraManager {
    public CameraManager(Activity activity) {
    }

    public int size() {
        return Camera.getNumberOfCameras();
    }

    public Camera open(int cameraId) {
        return Camera.open(cameraId);
    }

    public void getCameraInfo(int cameraId, CameraSettings settings) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        settings.facing = info.facing;
    }

    /**
     * Degrees to turn the camera's frame so it stands upright; the front camera's mirror is left
     * to the caller's horizontal flip.
     */
    public int getDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
