/*
 * Checks a CycleViewPager of three banners: it starts on a page of banner 0, a tap on a page
 * reports that banner and its index, and the pager moves one page on by itself after a set delay.
 */
package com.lorrelio.manly_pro.widget;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.entity.HomeBannerEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CycleViewPagerTest {

    @Test
    public void bannerAdvancesAfterTheDelayAndATapReportsItsBanner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CycleViewPager pager = new CycleViewPager(activity);
        pager.setIndicatorView(new HomeIndicatorView(pager.getContext()));
        List<HomeBannerEntity> banners = Arrays.asList(
                new HomeBannerEntity("a", null, "1", "ff0000", "beard", "new"),
                new HomeBannerEntity("b", null, "2", "00ff00", "hair", ""),
                new HomeBannerEntity("c", null, "3", null, "tattoo", ""));
        final Object[] clicked = new Object[2];
        pager.setData(banners, new CycleViewPager.ItemClickListener() {
            @Override
            public void onItemClick(HomeBannerEntity bannerEntity, int position, View imageView) {
                clicked[0] = bannerEntity;
                clicked[1] = position;
            }
        });
        activity.setContentView(pager, new ViewGroup.LayoutParams(400, 200));
        // Runs what is queued on the main looper, so the pager is laid out before its pages are
        // read.
        shadowOf(getMainLooper()).idle();
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.dk);
        // the pager starts at a middle page of banner 0, so it can be swiped back as well
        int start = 1073741823 / 3 * 3;
        assertEquals(start, viewPager.getCurrentItem());

        viewPager.getChildAt(0).performClick();
        assertSame(banners.get(0), clicked[0]);
        // The listener gets the banner's index, 0, not the pager's page number.
        assertEquals(0, clicked[1]);

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(start, viewPager.getCurrentItem());
        // No move at 3.9 s but one by 4.1 s places the auto-advance delay between the two.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(start + 1, viewPager.getCurrentItem());
    }
}
