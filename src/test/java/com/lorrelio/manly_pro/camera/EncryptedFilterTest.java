package com.lorrelio.manly_pro.camera;

import android.graphics.Bitmap;

import com.lorrelio.host.CameraHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import cn.beltevo.gpuimageplus.filter.EncryptedFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * A material's stream filter (FilterLoader type 1) is taken as it is: a picture becomes its lookup
 * table and takes the strength; a hidden stream is not decoded and leaves the picture unchanged.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EncryptedFilterTest {
    private static float intensity(EncryptedFilter filter) throws Exception {
        Field field = GPUImageLookupFilter.class.getDeclaredField("intensity");
        field.setAccessible(true);
        return field.getFloat(filter);
    }

    @Test
    public void aPictureStreamIsTheTableAndAHiddenOnePassesThePictureThrough() throws Exception {
        EncryptedFilter plain = new EncryptedFilter();
        plain.load(new ByteArrayInputStream(CameraHost.madeJpeg(64, 64)));
        plain.setStrength(0.4f);
        Bitmap table = plain.getBitmap();
        assertNotNull(table);
        assertEquals(0.4f, intensity(plain), 0f);

        EncryptedFilter hidden = new EncryptedFilter();
        hidden.load(new ByteArrayInputStream(new byte[]{0x41, 0x56, 0x43, 1, 2, 3, 4, 5}));
        hidden.setStrength(0.8f);
        assertNull(hidden.getBitmap());
        assertEquals(0f, intensity(hidden), 0f);
    }
}
