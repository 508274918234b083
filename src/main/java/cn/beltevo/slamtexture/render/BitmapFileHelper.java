/*
 * Saves bitmaps as JPEG files and decodes them back, each on its own new thread, so that a load
 * never reads a file whose save is still running. saveBitmap marks the file as pending. loadBitmap
 * on a pending file parks its callback, and the save thread hands each parked callback back to
 * loadBitmap when it finishes. Both collections are guarded by the pendingFiles monitor.
 */
package cn.beltevo.slamtexture.render;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.media.ExifInterface;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BitmapFileHelper {
    /**
     * Holds one entry per save still running, so saving one file twice gives two entries, and each
     * finished save removes only one of them.
     */
    private final List<File> pendingFiles = new ArrayList<>();
    /**
     * A set of pairs, so the same file asked for with the same callback while pending is kept
     * once, and that callback is called once.
     */
    private final Set<Pair<File, Handler.Callback>> waitingCallbacks = new HashSet<>();

    public void saveBitmap(final Bitmap frame, final File file) {
        synchronized (pendingFiles) {
            pendingFiles.add(file);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Quality 100. A failed write still falls through, so waiting loads are
                    // released and decode whatever is on disk.
                    frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                List<Pair<File, Handler.Callback>> ready = new ArrayList<>();
                // Matching callbacks are moved out under the lock and started after it, so the
                // lock is not held while loads begin.
                synchronized (pendingFiles) {
                    pendingFiles.remove(file);
                    Iterator<Pair<File, Handler.Callback>> it = waitingCallbacks.iterator();
                    while (it.hasNext()) {
                        Pair<File, Handler.Callback> fileCallbackPair = it.next();
                        if (fileCallbackPair.first.equals(file)) {
                            it.remove();
                            ready.add(fileCallbackPair);
                        }
                    }
                }
                // Every queued callback for this file is resumed.
                for (Pair<File, Handler.Callback> fileCallbackPair : ready) {
                    // Routed through loadBitmap instead of decoding here, so if another save of
                    // this file is still pending the callback is parked again.
                    loadBitmap(fileCallbackPair.first, fileCallbackPair.second);
                }
            }
        }).start();
    }

    /**
     * Calls callback.handleMessage on the decoding thread, not through a Handler. what is
     * RESULT_OK with the bitmap in obj, or RESULT_CANCELED with obj null.
     */
    public void loadBitmap(final File file, final Handler.Callback callback) {
        boolean blocking;
        synchronized (pendingFiles) {
            // The check and the enqueue share one lock, so a save finishing between them cannot
            // miss this callback.
            blocking = pendingFiles.contains(file);
            if (blocking) {
                waitingCallbacks.add(new Pair<File, Handler.Callback>(file, callback));
            }
        }
        if (!blocking) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String filePath = file.getAbsolutePath();
                    // 读取方式
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    /**
                     * inPreferredConfig值是设置Bitmap的属性,通常设置为Config.ARGB8888,代表每个像素占4字节,ARGB8888代表A占8位,R占8位,G占8位,B占八位,这是一般的显示模式
                     */
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap frame = null;
                    try {
                        frame = BitmapFactory.decodeFile(filePath, opts);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(frame == null) {
                        // Retried with RGB_565 when the ARGB_8888 decode threw or returned null.
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        try {
                            frame = BitmapFactory.decodeFile(filePath, opts);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    Message successMsg =  new Message();
                    successMsg.obj = frame;
                    if(frame != null){
                        successMsg.what = Activity.RESULT_OK;
                    } else {
                        successMsg.what = Activity.RESULT_CANCELED;
                    }
                    callback.handleMessage(successMsg);
                }
            }).start();
        }
    }

    /**
     * Returns {width, height} as the image appears after its EXIF rotation. It fills imageSize, or
     * a new array when that is null. For example, a 4000x3000 file tagged ROTATE_90 gives [3000,
     * 4000].
     */
    public static float[] readImageSize(float[] imageSize, final String imagePath){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        // inJustDecodedBounds
        // If set to true, the decoder will return null (no bitmap), but the out...
        // fields will still be set, allowing the caller to query the bitmap without having to allocate
        // the memory for its pixels.
        options.inJustDecodeBounds = true;
        // Only outWidth and outHeight are used, and BitmapFactory sets them to -1 when decoding
        // fails.
        BitmapFactory.decodeFile(imagePath, options);

        if(imageSize == null)
            imageSize = new float[2];

        imageSize[0] = options.outWidth;
        imageSize[1] = options.outHeight;

        int degree = getExifRotation(imagePath);
        if(degree % 180 != 0){
            float temp = imageSize[0];
            imageSize[0] = imageSize[1];
            imageSize[1] = temp;
        }
        return imageSize;
    }

    public static float[] readSize(float[] imageSize, final String imagePath) {
        return readImageSize(imageSize, imagePath);
    }

    /**
     * Maps the orientation tag to 0, 90, 180 or 270. A null path, an unreadable file and mirrored
     * orientations, which match no case, give 0.
     */
    public static int getExifRotation(String jpegPath) {
        if (jpegPath == null)
            return 0;
        try {
            ExifInterface exifInterface = new ExifInterface(jpegPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degree = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    degree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
            return degree;
        } catch (IOException | IllegalArgumentException e) {
        }
        return 0;
    }
}
