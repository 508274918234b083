package cn.beltevo.slamtexture.render;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DerImageIoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void bitmapRoundTripsThroughTheDerFileOfAnImage() throws Exception {
        File jpeg = new File(folder.getRoot(), "photo.jpg");
        assertNull(DerImageIo.findDerFile(jpeg));
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        int[] pixels = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0x80FFFFFF, 0xFF000000, 0xFF123456};
        bitmap.setPixels(pixels, 0, 3, 0, 0, 3, 2);

        File der = DerImageIo.toDerFile(jpeg);
        assertEquals("photo.der", der.getName());
        DerImageIo.saveBitmap(3, 2, bitmap, der);

        assertEquals(der, DerImageIo.findDerFile(jpeg));
        assertEquals(der, DerImageIo.findDerFile(der));
        assertArrayEquals(new float[]{3, 2}, DerImageIo.readDimensions(der), 0f);
        Bitmap loaded = DerImageIo.loadDerBitmap(der);
        int[] read = new int[6];
        loaded.getPixels(read, 0, 3, 0, 0, 3, 2);
        assertArrayEquals(pixels, read);
        assertNull(DerImageIo.loadDerBitmap(new File(folder.getRoot(), "none.der")));
    }
}
