package cn.beltevo.gpuimageplus.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * A lookup filter read from a material's stream. The stream is taken as it is: a plain picture
 * becomes the lookup table; a hidden (.avc) stream is not decoded, so no table is set and the
 * filter passes the picture through unchanged.
 */
public class EncryptedFilter extends LutFilter implements StrengthFilter {
    private boolean loaded;

    public void load(InputStream in) {
        Bitmap table = BitmapFactory.decodeStream(in);
        loaded = table != null;
        if (loaded) {
            setBitmap(table);
        }
        setStrength(1f);
    }

    @Override
    public void setStrength(float strength) {
        setIntensity(loaded ? strength : 0f);
    }
}
