package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the list tests do as a user would: material files already downloaded, taps on list rows. */
public final class ListTaps {
    private ListTaps() {
    }

    /** Puts the asset where a finished download of the material would be. */
    public static File downloaded(Context context, MaterialsInfoEntity entity, String asset) throws Exception {
        File file = MaterialsInfoEntity.getFile(context, entity);
        try (InputStream in = context.getAssets().open(asset); FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file;
    }

    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** Taps a row after the lists' debounce time (a real clock's), then lets the posted work run. */
    public static void tap(RecyclerView list, int position) throws InterruptedException {
        Thread.sleep(510);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(510));
        list.scrollToPosition(position);
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
