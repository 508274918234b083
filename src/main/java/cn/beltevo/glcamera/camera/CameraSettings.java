package cn.beltevo.glcamera.camera;

/**
 * What CameraManager.getCameraInfo reports about a camera: facing is
 * Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT.
 */
public class CameraSettings {
    public int facing;
}
