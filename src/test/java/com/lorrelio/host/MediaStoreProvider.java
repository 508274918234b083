/*
 * Each query walks the folder tree afresh through collect, builds one row per found picture by
 * asking value for every projected column, reorders the rows with sort when a sort order is given,
 * and copies them into a MatrixCursor. The static folder is the only state and is read at query
 * time, so a changed folder or changed files show in the next query. Only query serves data:
 * inserts, deletes and updates throw, and any selection is refused.
 */
package com.lorrelio.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The host's media store (Robolectric has none): the "media" authority's image table, one row per
 * picture file under a folder, made from the file itself (path, folder, dates, size, type and
 * pixel size), so that the app's own media store query runs unchanged. Rows are ordered by the
 * query's "column [ASC|DESC]" sort order.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Root of the picture tree; when it is null or cannot be listed, collect finds nothing and
     * query returns an empty cursor with the asked columns.
     */
    static File folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (selection != null) throw new IllegalArgumentException("selections aren't served: " + selection);
        // Without a projection, rows carry only _ID and DATA.
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        List<Object[]> rows = new ArrayList<>();
        List<File> files = new ArrayList<>();
        collect(folder, files);
        for (int i = 0; i < files.size(); i++) {
            Object[] row = new Object[columns.length];
            // Ids are 1-based positions in walk order, given before sorting, so the third file
            // found gets _ID 3 whatever its place after a sort.
            for (int c = 0; c < columns.length; c++) row[c] = value(columns[c], files.get(i), i + 1);
            rows.add(row);
        }
        // Sorting works on the already built rows, which is why the sort column has to be one of
        // the projected columns.
        if (sortOrder != null) sort(rows, columns, sortOrder);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) cursor.addRow(row);
        return cursor;
    }

    /**
     * Recurses into each subfolder where it is listed; files without a known picture extension are
     * skipped and never become rows.
     */
    private static void collect(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (f.isDirectory()) collect(f, out);
            else if (mime(f) != null) out.add(f);
        }
    }

    /**
     * The extension match ignores case, so "IMG.JPEG" gives image/jpeg; null tells collect the
     * file is not a picture.
     */
    private static String mime(File f) {
        String name = f.getName().toLowerCase(Locale.US);
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".webp")) return "image/webp";
        return null;
    }

    private static Object value(String column, File f, int id) {
        File parent = f.getParentFile();
        switch (column) {
            case MediaStore.Images.Media._ID:
                return id;
            case MediaStore.Images.Media.DATA:
                return f.getAbsolutePath();
            case MediaStore.Images.Media.DISPLAY_NAME:
                return f.getName();
            case MediaStore.Images.Media.DATE_TAKEN:
                // DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds, so a file modified
                // at 1500123 ms reports 1500123 and 1500.
                return f.lastModified();
            case MediaStore.Images.Media.DATE_MODIFIED:
                return f.lastModified() / 1000;
            case MediaStore.Images.Media.MIME_TYPE:
                return mime(f);
            case MediaStore.Images.Media.ORIENTATION:
                return 0;
            case MediaStore.Images.Media.WIDTH:
            case MediaStore.Images.Media.HEIGHT: {
                // Decoding with inJustDecodeBounds reads the image size without allocating pixels;
                // WIDTH and HEIGHT each decode the file separately.
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getPath(), o);
                return column.equals(MediaStore.Images.Media.WIDTH) ? o.outWidth : o.outHeight;
            }
            case MediaStore.Images.Media.BUCKET_ID:
                // Hashing the lower-cased folder path gives every picture in one folder the same
                // bucket id.
                return parent.getAbsolutePath().toLowerCase(Locale.US).hashCode();
            case MediaStore.Images.Media.BUCKET_DISPLAY_NAME:
                return parent.getName();
            case MediaStore.Images.Media.SIZE:
                return f.length();
            default:
                throw new IllegalArgumentException("column not served: " + column);
        }
    }

    @SuppressWarnings("unchecked")
    private static void sort(List<Object[]> rows, String[] columns, String sortOrder) {
        // "date_modified DESC" splits into the column and the direction; a missing or other second
        // word sorts ascending, and later words are ignored.
        String[] parts = sortOrder.trim().split("\\s+");
        final int index = java.util.Arrays.asList(columns).indexOf(parts[0]);
        if (index < 0) throw new IllegalArgumentException("sort column not in projection: " + parts[0]);
        final boolean descending = parts.length > 1 && parts[1].equalsIgnoreCase("DESC");
        Collections.sort(rows, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                // Compares the cells by their natural order, which for these columns is that of
                // Integer, Long or String.
                int r = ((Comparable<Object>) a[index]).compareTo(b[index]);
                return descending ? -r : r;
            }
        });
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the host's media store is read from its folder");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the host's media store is read from its folder");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the host's media store is read from its folder");
    }
}
