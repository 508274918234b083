/*
 * Shows an endlessly looping banner carousel. The adapter reports Integer.MAX_VALUE pages and maps
 * each page index onto the data list by modulo. setData starts the pager near the middle, so the
 * user can swipe either way. A Handler drives auto-scroll: the autoScroll runnable, posted after
 * delay milliseconds, sends either an advance message or a reschedule message, depending on how
 * long ago the last scroll happened. setIndicatorView has to come before setData, because setData
 * and onPageSelected both call the indicator.
 */
package com.lorrelio.manly_pro.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.entity.HomeBannerEntity;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

public class CycleViewPager extends FrameLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private HomeIndicatorView indicatorView;
    private List<HomeBannerEntity> data;
    private BannerPagerAdapter adapter;
    private ItemClickListener itemClickListener;
    private Handler handler;
    /**
     * Message codes that autoScroll sends to the handler: nextMsg advances a page, and resumeMsg
     * only reposts the runnable.
     */
    private int nextMsg = 100;
    private int resumeMsg = 101;
    private boolean dragging = false;
    private boolean wheelEnabled = true;
    private int delay = 4000;
    private int currentPosition = 0;

    /**
     * Time of the last automatic advance or of a swipe settling to idle. autoScroll compares it
     * with delay, so a page is not moved right after the user moved one.
     */
    private long lastScrollTime = 0;

    /**
    *   以下 CycleViewPager 调用顺序。请不要更改。
    *   cycleViewPager.setIndicatorView(productIndicatorView);
    *   cycleViewPager.setData(homeBannerEntityList, new CycleViewPager.ItemClickListener()
    */
    final Runnable autoScroll = new Runnable() {
        public void run() {
            // context is set in the constructor. When wheelEnabled is false, the runnable returns
            // without reposting, which ends the loop.
            if(context ==null || !wheelEnabled)
                return;

            // The 500 ms slack lets a slightly early run still count. With delay 4000, the pager
            // advances once more than 3500 ms have passed; otherwise resumeMsg just waits another
            // full delay.
            if( (System.currentTimeMillis() - lastScrollTime) > (delay - 500) )
                handler.sendEmptyMessage(nextMsg);
            else
                handler.sendEmptyMessage(resumeMsg);
        }
    };

    public CycleViewPager(Context context) {
        this(context, null);
    }

    public List<HomeBannerEntity> getData()
    {
        return this.data;
    }

    public interface ItemClickListener {
        /**
         * 单击图片事件
         */
        public void onItemClick(HomeBannerEntity bannerEntity, int position, View imageView);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int n) {
        // 1 is SCROLL_STATE_DRAGGING and 0 is SCROLL_STATE_IDLE. A swipe reaching idle resets
        // lastScrollTime, so the next automatic advance waits.
        if (n == 1) {
            dragging = true;
        } else {
            if (n == 0) {
                lastScrollTime=System.currentTimeMillis();
            }
            dragging = false;
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // The pager position is in the huge virtual range, so the indicator gets the list index
        // instead.
        indicatorView.setSelectedNum(toRealPosition(currentPosition));
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setIndicatorView(HomeIndicatorView indicatorView) {
        this.indicatorView = indicatorView;
    }

    /**
     * Turning the wheel off only sets the flag. A runnable that is already posted returns early
     * when it runs.
     */
    public void setWheel(boolean bool) {
        wheelEnabled = bool;
        if (bool) {
            handler.postDelayed(autoScroll, delay);
        }
    }

    public CycleViewPager(Context context, AttributeSet paramAttributeSet) {
        this(context, paramAttributeSet, 0);
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.d6,
                CycleViewPager.this, true);
        viewPager = (ViewPager) findViewById(R.id.dk);
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that arrive before setData has stored a list are dropped, and nothing
                // is reposted.
                if(data == null) return;

                if (msg.what == nextMsg && data.size() > 0) {
                    if (!dragging) {
                        // While the user drags, the page stays put, but the timer below still
                        // restarts for a full delay.
                        viewPager.setCurrentItem(currentPosition + 1, true);
                    }
                    lastScrollTime = System.currentTimeMillis();
                    // Removing before posting leaves only one pending autoScroll from this path.
                    handler.removeCallbacks(autoScroll);
                    handler.postDelayed(autoScroll, delay);
                } else if(msg.what == resumeMsg && data.size() > 0) {
                    handler.removeCallbacks(autoScroll);
                    handler.postDelayed(autoScroll, delay);
                }
            }

        };
    }

    public CycleViewPager(Context context, AttributeSet paramAttributeSet,
                          int paramInt) {
        super(context, paramAttributeSet, paramInt);
        // Stored before initView, because initView inflates the layout with this context.
        this.context = context;
        initView();
    }

    private int toRealPosition(int position) {
        // With 3 banners, virtual page 1073741824 maps to index 1.
        return position % data.size();
    }

    public void setData(List<HomeBannerEntity> data,
                        ItemClickListener itemClickListener) {
        // A null or empty list hides the whole carousel and leaves any earlier data, adapter and
        // listener as they were.
        if (data == null || data.size() == 0) {
            this.setVisibility(View.GONE);
            return;
        }
        this.data = data;

        if (this.data == null || this.data.size() == 0) {
            this.setVisibility(View.GONE);
            return;
        }

        this.itemClickListener = itemClickListener;

        int count = data.size();
        // The indicator has to be set already, or this call fails.
        indicatorView.setIndicatorCount(count);
        adapter = new BannerPagerAdapter();
        // The start item is the largest multiple of count not above 1073741823, about half of
        // Integer.MAX_VALUE. So the first banner shown is index 0, with about a billion pages on
        // each side. With 3 banners: 357913941 * 3 = 1073741823.
        int newPosition = 1073741823 / count;
        // Keeps three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(newPosition * count, false);
        setWheel(true);
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the
            // existing views.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // A NullPointerException thrown by the base finishUpdate is logged and swallowed here,
            // so it does not propagate.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException ) {
                Log.e("CycleViewPager", "Catch the NullPointerException in PagerAdapter.finishUpdate");
            }
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            final int realPosition = toRealPosition(position);
            View view = createItem(realPosition);
            if (view != null && itemClickListener != null) {
                view.setOnClickListener(new OnClickListener() {
                    public void onClick(View param1View) {
                        // realPosition is captured when the page is built, so the click reports
                        // the list index and its entity.
                        itemClickListener.onItemClick(data.get(realPosition), realPosition, param1View);
                    }

                });
            }
            container.addView(view);
            return view;
        }

    }

    /**
     * 不要将所有的view都手动new完，先在xml写好样式，在手动填充相应的值。
     */
    private View createItem(int position) {
        // Returns null when there is no data or the index is past the end of the list.
        if(data == null || position >= data.size())
            return null;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.ap, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.he);
        ImageView maskView = view.findViewById(R.id.hk);
        TextView tip = view.findViewById(R.id.rt);
        TextView dateView = view.findViewById(R.id.rh);
        TextView title = view.findViewById(R.id.s2);
        String lang = Locale.getDefault().getLanguage();
        // setTextSize(float) takes sp: 36 for Chinese locales, 40 otherwise.
        if ("zh".equalsIgnoreCase(lang)) {
            title.setTextSize(36f);
        } else {
            title.setTextSize(40f);
        }

        String color = data.get(position).getColor();
        // Only 6 or 8 characters are accepted, prefixed with # to form RRGGBB or AARRGGBB; for
        // example "00FF00" becomes "#00FF00". Null or any other length falls back to red.
        if (color != null &&(color.length() == 6 || color.length() == 8)) {
            tip.setBackgroundColor(Color.parseColor("#" + color));
        } else {
            tip.setBackgroundColor(Color.RED);
        }
        dateView.setText(data.get(position).getDate());
        title.setText(data.get(position).getTitle());

        Picasso.with(getContext()).load(data.get(position).getLargerPic()).into(imageView);

        // Every part is made visible first, and then the tag is hidden again when the entity has
        // no name.
        tip.setVisibility(VISIBLE);
        dateView.setVisibility(VISIBLE);
        title.setVisibility(VISIBLE);
        maskView.setVisibility(VISIBLE);
        // 判断是否需要设置标签内容
        if (TextUtils.isEmpty(data.get(position).getName())) {
            tip.setVisibility(GONE);
        } else {
            tip.setText(data.get(position).getName());
        }
        return view;
    }

    /**
     * Starts true. pause acts only while it is true and sets it false; resume acts only while it
     * is false and sets it true. So the two have to alternate, starting with pause, and a repeated
     * call does nothing.
     */
    private boolean paused = true;
    /**
     * stop auto scroll;
     */
    public void pause() {
        if(!paused) return;
        paused = false;
        handler.removeCallbacks(autoScroll);
    }

    /**
     * start auto scroll;
     */
    public void resume() {
        if(paused) return;
        paused = true;
        // The posted runnable still checks wheelEnabled, so resuming after setWheel(false) does
        // not scroll.
        handler.postDelayed(autoScroll, delay);
    }

    public void setCycle(boolean b) {
    }

    private Context context;
}
