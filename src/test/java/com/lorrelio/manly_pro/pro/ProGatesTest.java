package com.lorrelio.manly_pro.pro;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.FrameLayout;

import com.lorrelio.manly_pro.common.FileUtils;
import com.lorrelio.manly_pro.main.fragment.materials.MaterialViewHolder;
import com.lorrelio.manly_pro.main.fragment.materials.MaterialsAdapter;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** What a user who isn't pro meets: VIP materials lead to the pro screen, saved photos carry the watermark. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProGatesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BillingManagerTest.setInventory(null);
    }

    @Test
    public void aVipMaterialOpensTheProScreenUnlessTheUserIsPro() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaterialsInfoEntity vip = new MaterialsInfoEntity();
        vip.isVip = 1;
        vip.uniqueID = 7;
        vip.originalUrl = "http://127.0.0.1/abs_7.png";
        vip.thumbnailUrl = "file:///android_asset/abs/abs_plain_thumb.png";
        MaterialsAdapter adapter = new MaterialsAdapter(activity, "accessories");
        adapter.setItems(new ArrayList<>(Collections.singletonList(vip)));
        MaterialViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);

        holder.itemView.performClick();

        assertEquals(ProActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a subscription verified earlier is cached: the same material is unlocked
        app.getSharedPreferences("setting", 0).edit().putBoolean("HONOR", true).commit();
        MaterialViewHolder proHolder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(proHolder, 0);
        proHolder.itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPhotoSavedByAUserWhoIsNotProCarriesTheWatermark() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap white = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Uri saved = FileUtils.getInstance().saveImageToAlbum(photo.getPath());

        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(Color.WHITE, result.getPixel(100, 100) | 0x0F0F0F);
        assertNotEquals(Color.WHITE, result.getPixel(590, 590) | 0x0F0F0F);
    }
}
