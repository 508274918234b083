/*
 * Resolves storage locations and moves image and JSON data to and from disk. Static helpers build
 * paths under a storage root, which is external storage when its state is "mounted" and the app
 * cache directory otherwise. Instance methods are reached through a lazily created singleton: they
 * copy files, map a Uri to a file path, write and load bitmaps, and export images to the public
 * Pictures album. loadScaledBitmap resolves its file through getFilePathFromUri, and
 * saveImageToAlbum falls back on copyFile. The two nested Observables write and read JSON text in
 * the app's private "jsoncache" directory, and only when subscribed.
 */
package com.lorrelio.manly_pro.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.utils.showme.BillingManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class FileUtils {
    /**
     * Set on the first getInstance call and then reused.
     */
    private static FileUtils instance;

    private FileUtils() {
        Boolean.valueOf(false);
        ManlyApplication.getAppContext().getCacheDir().getPath();
        if (Environment.getExternalStorageState().equals("mounted"))
            Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Builds a file Uri under <root>/Manly/CameraImages, creating the folder when it is missing.
     * The name is the current millisecond time followed by "picture.png", so two calls within the
     * same millisecond yield the same Uri.
     */
    public static Uri createCameraImageUri() {
        String str = getStorageRoot() + "/Manly/CameraImages";
        File localFile = new File(str);
        if (!localFile.exists())
            localFile.mkdirs();
        return Uri.fromFile(new File(localFile, System.currentTimeMillis() + "picture.png"));
    }

    /**
     * Only describes the album folder; unlike saveImageToAlbum, it does not create it.
     */
    public static File getAlbumDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Album_Manly");
    }

    public static String getFaceNodeFilePath() {
        return getStorageRoot() + File.separator + "facenode.dat";
    }

    public static FileUtils getInstance() {
        if (instance == null)
            instance = new FileUtils();
        return instance;
    }

    /**
     * The other static paths hang off this choice, so the same call can give a different root if
     * the external storage state changes between calls.
     */
    public static String getStorageRoot() {
        if (Environment.getExternalStorageState().equals("mounted"))
            return Environment.getExternalStorageDirectory().getPath();
        return ManlyApplication.getAppContext().getCacheDir().getPath();
    }

    /**
     * Always under the app cache directory, whatever the external storage state; the folder is not
     * created here.
     */
    public static String getVideoFirstFrameDir() {
        return ManlyApplication.getAppContext().getCacheDir().getPath() + "/videoFirstFrame";
    }

    /**
     * Strips every non-word character (anything but letters, digits and underscore) and appends
     * .png, so "a-b c.jpg" gives "abcjpg.png". Null or empty input gives an empty string, not
     * ".png".
     */
    public static String toPngFileName(String paramString) {
        if (TextUtils.isEmpty(paramString))
            return "";
        return paramString.replaceAll("[^\\w]", "") + ".png";
    }

    /**
     * Copies the source byte for byte into the destination, replacing its contents. Returns false
     * when the source does not exist or any open, read or write throws IOException.
     */
    public boolean copyFile(String paramString1, String paramString2) {
        File localFile = new File(paramString1);
        if (!localFile.exists())
            return false;
        FileInputStream localFileInputStream = null;
        FileOutputStream localFileOutputStream = null;
        try {
            localFileInputStream = new FileInputStream(new File(paramString1));
            byte[] arrayOfByte = new byte['Ѐ'];
            localFileOutputStream = new FileOutputStream(new File(paramString2));
            int length;
            // read returns -1 at end of stream; any other count is written as is, so a short final
            // read writes only its valid bytes.
            do {
                length = localFileInputStream.read(arrayOfByte);
                if (length == -1)
                    break;
                localFileOutputStream.write(arrayOfByte, 0, length);
            } while (true);
            // Closing here lets a close error count as failure. Closing an already closed stream
            // has no effect under the Closeable contract, so the later closeQuietly calls do
            // nothing more.
            localFileInputStream.close();
            localFileOutputStream.close();
            return true;
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        } finally {
            closeQuietly(localFileInputStream);
            closeQuietly(localFileOutputStream);
        }
        return false;
    }

    /**
     * Returns the app-internal "myimg" folder, creating it if needed; a null context gives null.
     */
    public File getImageDir(Context paramContext) {
        if (paramContext == null)
            return null;
        File localFile = new File(paramContext.getFilesDir() + File.separator + "myimg");
        if (!localFile.exists())
            localFile.mkdirs();
        return localFile;
    }

    /**
     * Scheme-less and file Uris give their path directly. Content Uris are queried for the media
     * DATA column of the first row. Any other scheme, an empty cursor, a missing column or a query
     * exception yields null.
     */
    public String getFilePathFromUri(Uri uri) {
        if (uri == null)
            return null;
        String scheme = uri.getScheme();
        String filePath = null;
        if (scheme == null)
            filePath = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme))
            filePath = uri.getPath();
        else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Context context = ManlyApplication.getAppContext();
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA},
                        null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (columnIndex > -1)
                            filePath = cursor.getString(columnIndex);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including after an exception, so the cursor is never left
                // open.
                if (cursor != null)
                    cursor.close();
            }
        }
        return filePath;
    }

    /**
     * Writes the bitmap as PNG into dirPath under a sanitized name and returns its file Uri,
     * creating the folder if needed; "shot-01" becomes shot01.png. Returns null when any argument
     * is missing or the write fails.
     */
    public Uri saveBitmap(String dirPath, String source_filename, Bitmap bitmap) {
        if (bitmap == null || TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(source_filename))
            return null;
        String target_filename = source_filename.replaceAll("[^\\w]", "");
        File dirFile = new File(dirPath);
        if (!dirFile.exists())
            dirFile.mkdirs();
        File file = new File(dirPath + File.separator + target_filename + ".png");
        // An existing file is first renamed to its path plus a millisecond suffix, then that
        // renamed copy is deleted, so createNewFile starts on a free path.
        if (file.exists()) {
            File tempFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(tempFile);
            tempFile.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            return Uri.fromFile(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i(logTag, "saveBitmap() has FileNotFoundException !");
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(logTag, "saveBitmap() has IOException !");
            return null;
        }
    }

    /**
     * Picasso's get() loads synchronously, so this throws a RuntimeException when called on the
     * main thread and must run in the background. A null Uri gives null.
     */
    public Bitmap loadScaledBitmap(Uri paramUri) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
            throw new RuntimeException("you asshole");
        if (paramUri == null)
            return null;
        try {
            RequestCreator requestCreator = Picasso.with(ManlyApplication.getAppContext()).load(new File(getFilePathFromUri(paramUri)));
            // Together these three calls fit the image inside 3072x3072 while keeping its aspect
            // ratio, without enlarging it. For example, 6000x4000 becomes 3072x2048, while
            // 2000x1000 is left as is.
            requestCreator.resize(3072, 3072);
            requestCreator.centerInside();
            requestCreator.onlyScaleDown();
            Bitmap localBitmap = requestCreator.get();
            return localBitmap;
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
        return null;
    }

    /**
     * Exports the image at filepath into Pictures/Album_Manly as <millis>picture.png and returns
     * its Uri, or null on failure. When BillingManager.getInstance().saveProStatus() returns
     * false, the image is decoded, stamped and re-encoded; otherwise its bytes are copied
     * unchanged.
     */
    @WorkerThread
    public Uri saveImageToAlbum(String filepath) {
        if (filepath == null)
            return null;

        File albumDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Album_Manly");
        if (!albumDir.exists())
            albumDir.mkdirs();

        File imageFile = new File(albumDir, System.currentTimeMillis() + "picture.png");

        if (!BillingManager.getInstance().saveProStatus()) {
            //图片加水印
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The Canvas draws straight onto the decoded bitmap, so it must be mutable. A file
            // that cannot be decoded returns null here.
            options.inMutable = true;
            Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
            if (bitmap == null)
                return null;
            Canvas canvas = new Canvas(bitmap);

            Bitmap bitmap1 = ResUtil.getBitmap(R.drawable.il);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // minValue grows with the shorter side, and the mark fills a box 42 by 34 minValue
            // units wide and high. The box's right and bottom edges sit on the image edges, since
            // strokeWidth is multiplied by zero. A 2000x1000 image therefore gets the same box as
            // a 1000x1000 one.
            float minValue = Math.min(width, height) * 0.0026666666F;
            float strokeWidth = 0.0F * minValue;
            canvas.drawBitmap(bitmap1, null, new RectF(width - 42.0F * minValue - strokeWidth, height - 34.0F * minValue - strokeWidth,
                    width - strokeWidth, height - strokeWidth), new Paint());

            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(imageFile);
                // Encoded as JPEG at quality 100 into the .png-named file; the bitmap is recycled
                // after encoding.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                bitmap.recycle();
                return Uri.fromFile(imageFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(outputStream);
            }
            // Reached only when the output file could not be opened; the original image is then
            // copied without the mark.
            if (!copyFile(filepath, imageFile.getPath()))
                return null;
            return Uri.fromFile(imageFile);
        }
        // The unmarked path is a plain byte copy, so the album file keeps the source's format.
        if (copyFile(filepath, imageFile.getPath()))
            return Uri.fromFile(imageFile);
        return null;
    }

    /**
     * Deletes depth-first, removing every child recursively before the directory itself, because a
     * non-empty directory cannot be deleted. A path that does not exist is ignored.
     */
    public static void deleteRecursively(File paramFile) {
        if (!paramFile.exists())
            return;
        if (paramFile.isFile()) {
            paramFile.delete();
            return;
        }
        File[] arrayOfFile = paramFile.listFiles();
        for (int i = 0; ; i++) {
            if (i >= arrayOfFile.length) {
                paramFile.delete();
                return;
            }
            deleteRecursively(arrayOfFile[i]);
        }
    }

    /**
     * Skips null and only prints an IOException, so it can run in finally blocks on streams that
     * were never opened.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tag for the log lines written by saveBitmap.
     */
    private String logTag = "FileUtils";

    /**
     * Nothing is written until subscription. Each subscription serializes jsonObject.toString()
     * into jsoncache/name, replacing any existing file, then emits the path and completes; an
     * IOException goes to onError instead.
     */
    public static class SaveJsonObservable extends Observable<String> {
        public SaveJsonObservable(final JSONObject jsonObject, final String name) {
            super(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    final String dir = ManlyApplication.getAppContext().getDir("jsoncache", 0).getAbsolutePath();
                    final String path = dir + File.separator + name;

                    File localFile = new File(dir + File.separator + name);
                    // Locking FileUtils.class makes writes from separate subscriptions run one
                    // after another, so two saves to the same name cannot mix their bytes.
                    synchronized (FileUtils.class) {
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(localFile);
                            // getBytes() encodes with the platform default charset.
                            byte[] arrayOfByte = jsonObject.toString().getBytes();
                            fileOutputStream.write(arrayOfByte, 0, arrayOfByte.length);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            subscriber.onNext(path);
                            subscriber.onCompleted();
                        } catch (IOException localIOException) {
                            localIOException.printStackTrace();
                            subscriber.onError(localIOException);
                        } finally {
                            FileUtils.closeQuietly(fileOutputStream);
                        }
                    }
                }
            });
        }
    }

    /**
     * On each subscription, reads jsoncache/filename, joins its lines and emits a single
     * JSONObject before completing. A missing file, a read error or invalid JSON goes to onError.
     */
    public static class LoadJsonObservable extends Observable<JSONObject> {
        public LoadJsonObservable(final String filename) {
            super(new Observable.OnSubscribe<JSONObject>() {
                @Override
                public void call(Subscriber<? super JSONObject> subscriber) {
                    File cacheDir = ManlyApplication.getAppContext().getDir("jsoncache", 0);
                    if (!cacheDir.exists())
                        cacheDir.mkdir();
                    BufferedReader br = null;
                    try {
                        FileReader reader = new FileReader(new File(cacheDir, filename));
                        br = new BufferedReader(reader);
                        StringBuffer sb = new StringBuffer();
                        String line = null;
                        while ((line = br.readLine()) != null) {
                            // Line breaks are dropped while joining; JSON needs no whitespace
                            // between tokens, so the parsed object is the same.
                            sb.append(line);
                        }
                        subscriber.onNext(new JSONObject(String.valueOf(sb)));
                        subscriber.onCompleted();
                    } catch (Exception err) {
                        err.printStackTrace();
                        subscriber.onError(err);
                    } finally {
                        FileUtils.closeQuietly(br);
                    }
                }
            });
        }
    }
}
