package com.lorrelio.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The host's camera, a device stand-in over Robolectric's ShadowCamera: setUp adds a back (id 0)
 * and a front (id 1) camera with focus, focus-area and flash support; as the shadow of Camera
 * (register it with @Config(shadows = CameraHost.class)) it hands each taken picture a made JPEG of
 * the picture size (marked with the asked rotation), since Robolectric's camera hands an empty one.
 */
@Implements(Camera.class)
public class CameraHost extends ShadowCamera {
    private static Camera lastOpened;

    @RealObject
    private Camera camera;

    /** The camera the app opened last. */
    public static Camera lastOpened() {
        return lastOpened;
    }

    @Implementation
    protected static Camera open(int id) {
        lastOpened = ShadowCamera.open(id);
        return lastOpened;
    }

    public static void setUp() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            Camera opened = Camera.open(id);
            Camera.Parameters params = opened.getParameters();
            params.set("focus-mode-values", "auto,macro,continuous-picture");
            params.set("focus-mode", "auto");
            params.set("max-num-focus-areas", 1);
            params.set("flash-mode-values", "off,on");
            params.set("flash-mode", "off");
            opened.release();
        }
    }

    /** As a device does, the running preview hands the app a frame shortly after it starts. */
    @Implementation
    protected void startPreview() {
        super.startPreview();
        final Camera.Size size = camera.getParameters().getPreviewSize();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPreviewing() && !isReleased()) {
                    invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
                }
            }
        }, 500);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = params.getPictureSize();
            jpeg.onPictureTaken(withRotation(madeJpeg(size.width, size.height), params.getInt("rotation")), camera);
        }
    }

    /** Marks the picture with the rotation the app asked for, in its EXIF orientation, as cameras do. */
    private static byte[] withRotation(byte[] jpeg, int degrees) {
        if (degrees <= 0) {
            return jpeg;
        }
        try {
            File file = File.createTempFile("shot", ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            out.write(jpeg);
            out.close();
            ExifInterface exif = new ExifInterface(file.getPath());
            int orientation = degrees == 90 ? ExifInterface.ORIENTATION_ROTATE_90
                    : degrees == 180 ? ExifInterface.ORIENTATION_ROTATE_180 : ExifInterface.ORIENTATION_ROTATE_270;
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
            byte[] marked = Files.readAllBytes(file.toPath());
            file.delete();
            return marked;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A landscape picture: a blue sky over green ground with a skin-coloured face in the middle. */
    public static byte[] madeJpeg(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(90, 160, 230));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(60, 150, 70));
        canvas.drawRect(0, height * 2 / 3f, width, height, paint);
        paint.setColor(Color.rgb(230, 180, 150));
        canvas.drawCircle(width / 2f, height / 2f, height / 4f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
