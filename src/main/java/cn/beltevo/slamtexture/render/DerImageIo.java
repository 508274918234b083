package cn.beltevo.slamtexture.render;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The app's raw bitmap file (.der): an int width, an int height, then the ARGB_8888 pixels as
 * copyPixelsToBuffer gives them (R, G, B, A bytes per pixel, top row first). It saves the
 * rendered result without a lossy encode.
 */
public class DerImageIo {
    private static final String SUFFIX = ".der";

    /**
     * The .der file that stands for the given file: the file itself when it ends in .der, else
     * the same name with its extension replaced.
     */
    public static File toDerFile(File file) {
        String name = file.getName();
        if (name.endsWith(SUFFIX)) {
            return file;
        }
        int dot = name.lastIndexOf('.');
        return new File(file.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + SUFFIX);
    }

    /**
     * Returns the existing .der file for the given file, or null when there is none.
     */
    public static File findDerFile(File file) {
        File der = toDerFile(file);
        return der.isFile() ? der : null;
    }

    public static float[] readDimensions(File der) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(der))) {
            return new float[]{in.readInt(), in.readInt()};
        } catch (IOException e) {
            return new float[2];
        }
    }

    /**
     * Returns null when the file can't be read.
     */
    public static Bitmap loadDerBitmap(File der) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(der)))) {
            int width = in.readInt();
            int height = in.readInt();
            byte[] pixels = new byte[width * height * 4];
            in.readFully(pixels);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
            return bitmap;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Writes the top-left width x height pixels of the bitmap.
     */
    public static void saveBitmap(int width, int height, Bitmap bitmap, File der) throws IOException {
        Bitmap source = bitmap.getWidth() == width && bitmap.getHeight() == height
                && bitmap.getConfig() == Bitmap.Config.ARGB_8888
                ? bitmap : Bitmap.createBitmap(bitmap, 0, 0, width, height).copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
        source.copyPixelsToBuffer(pixels);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(der)))) {
            out.writeInt(width);
            out.writeInt(height);
            out.write(pixels.array());
        }
    }
}
