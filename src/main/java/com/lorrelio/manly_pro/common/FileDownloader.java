/*
 * Keeps one file per url under filesDir/Manly and fills it either from the network with OkHttp or
 * from a bundled asset. download claims the url in the shared downloading set, and a background
 * thread streams the data through save. The url is freed before the listener hears of success or
 * failure, and isDownloading reads the same set.
 */
package com.lorrelio.manly_pro.common;

import android.content.Context;

import com.lorrelio.manly_pro.main.fragment.double_list.materials.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads material files into filesDir/Manly under a name made from their url. The callbacks
 * run on the download thread.
 */
public class FileDownloader {
    /**
     * Urls that have a download thread running; the set is synchronized because download threads
     * and the caller's thread both add and remove entries.
     */
    private static final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());
    private static final OkHttpClient client = new OkHttpClient();
    private static final String ASSET = "file:///android_asset/";

    public static boolean isDownloading(String url) {
        return url != null && downloading.contains(url);
    }

    /** The same url always gives the same name: the url's MD5 and the extension of its file. */
    public static String toFileName(String url) {
        if (url == null) return "";
        String last = url.substring(url.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        // The extension is kept only if it is at most five characters including the dot: face.png
        // gives .png, pack.jpeg gives .jpeg, and a last segment without a dot gives none.
        String extension = dot >= 0 && last.length() - dot <= 5 ? last.substring(dot) : "";
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // The 16 digest bytes become 32 lowercase hex digits, zero-padded on the left, so
            // every name has the same length before its extension.
            return String.format("%032x", new BigInteger(1, md5)) + extension;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static File target(Context context, String url) {
        File dir = new File(context.getFilesDir(), "Manly");
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, toFileName(url));
    }

    /** Copies the stream to the file of url; the file appears whole or not at all. */
    public static File saveToFile(InputStream in, String url) throws IOException {
        return save(in, -1, target(ResUtil.getAppContext(), url), null);
    }

    private static File save(InputStream in, long length, File file, DownloadListener listener) throws IOException {
        File temp = new File(file.getPath() + ".part");
        try (OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[16384];
            long done = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                // Progress is reported only when the total is known; OkHttp gives -1 for an
                // unknown content length, and saveToFile passes -1.
                if (listener != null && length > 0) listener.onProgress((float) done / length);
            }
        }
        // Renaming the finished .part file is what makes the file appear; if the rename fails, the
        // partial copy is removed and the caller gets an IOException.
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("can't write " + file);
        }
        return file;
    }

    /**
     * Starts a download unless the url is already downloading. A bundled preset's url
     * (file:///android_asset/...) is copied from the app's assets, as the splash copies it.
     */
    public static void download(final Context context, final String url, final DownloadListener listener) {
        // Set.add returns false for a url already present, so a second call while the first is
        // running does nothing, not even onStart.
        if (url == null || !downloading.add(url)) return;
        final File file = target(context, url);
        // onStart runs on the caller's thread; every later callback runs on the download thread.
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (url.startsWith(ASSET)) {
                        try (InputStream in = context.getAssets().open(url.substring(ASSET.length()))) {
                            saveToFile(in, url);
                        }
                    } else {
                        fetch(url, file, listener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    downloading.remove(url);
                    listener.onFailed();
                    return;
                }
                downloading.remove(url);
                listener.onSuccess(file.getPath());
            }
        }, "download").start();
    }

    private static void fetch(String url, File file, DownloadListener listener) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body fails the download, with the status code in the
            // message.
            if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
            save(body.byteStream(), body.contentLength(), file, listener);
        }
    }
}
