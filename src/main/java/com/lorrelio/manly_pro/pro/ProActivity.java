/*
 * Shows the pro purchase screen, or a store-link layout for users already marked pro, above an
 * auto-scrolling horizontal strip of feature cards. onCreate reads the pro status from
 * BillingManager to pick the layout, starts a pulsing animation on the buy button, wires the
 * buttons and builds the RecyclerView. onResume starts autoScrollTask, which reposts itself every
 * 10 ms on mainHandler until onStop removes it. Billing results come back through onActivityResult
 * with request code 2353 and through the @Subscribe handlers, which close the screen once a
 * purchase arrives or relaunch it when a pro user has neither subscription left.
 */
package com.lorrelio.manly_pro.pro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.PackageUtils;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.click.DebouncedClickListener;
import com.lorrelio.manly_pro.click.LoggingDebouncedClickListener;
import com.lorrelio.manly_pro.utils.analytic.AnalyticActivity;
import com.lorrelio.manly_pro.utils.analytic.AnalyticsTracker;
import com.lorrelio.manly_pro.utils.showme.BillingManager;
import com.lorrelio.manly_pro.utils.showme.InventoryLoadedEvent;
import com.lorrelio.manly_pro.utils.showme.PurchaseEvent;

public class ProActivity extends AnalyticActivity {
    private View closeButton;
    private View buyButton;
    private View rateButton;
    /**
     * When true, the buy button launches the monthly purchase instead of the yearly one.
     */
    private boolean isRenewal = false;
    /**
     * Pro status read once in onCreate; it picks the layout, chooses between the buy and store
     * buttons, and sets which branch checkState takes.
     */
    private boolean isPro = false;


    @Subscribe
    public void checkState( InventoryLoadedEvent inventoryLoadedEvent) {
        // For a pro user who has neither purchase after the inventory loads, the screen is
        // relaunched through start and this instance finished, so onCreate reads the pro status
        // again.
        if (isPro) {
            // no purchase left: reopen the store page and close this one
            if (!BillingManager.getInstance().hasYearlyPurchase() && !BillingManager.getInstance().hasMonthlyPurchase()) {
                start(this);
                ProActivity.this.finish();
            }
        } else if (!BillingManager.getInstance().hasYearlyPurchase()) {
            BillingManager.getInstance().hasMonthlyPurchase();
        }
    }
    @Subscribe
    public void event(PurchaseEvent event) {
        // Any non-null purchase closes the screen; finish only schedules the close, so the "type"
        // check below still runs.
        if (event.getPurchase() != null) {
            ProActivity.this.finish();
        }
        // getExtras() is non-null when opened through start or startWithType, since both attach a
        // Bundle; start sets no "type", so only startWithType(..., "muscle") takes this branch.
        if ("muscle".equals(getIntent().getExtras().getString("type"))) {
            if (BillingManager.getInstance().saveProStatus()) {
                getAnalytics().logEvent("try_muscles_free");
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2353 matches the request code that both purchase launches below pass; results with any
        // other code go straight to the superclass.
        if (requestCode == 2353) {
            // Pass on the activity result to the helper for handling
            if (!BillingManager.getInstance().handleActivityResult(resultCode, data, this)) {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView because the two layouts differ; later lookups must use ids
        // present in the chosen layout, e.g. R.id.jn is looked up only in the pro layout.
        isPro = BillingManager.getInstance().saveProStatus();
        if (isPro) {
            setContentView(R.layout.ac);
        } else {
            setContentView(R.layout.ab);
        }
        // The same "type" extra as in event(); here it only picks which analytics event is logged.
        if ("muscle".equals(getIntent().getExtras().getString("type"))) {
            getAnalytics().logEvent("try_pro_muscles");
        } else {
            getAnalytics().logEvent("try_pro");
        }
        closeButton = findViewCompat(R.id.cr);
        buyButton = findViewCompat(R.id.lb);

        //Buy
        ScaleAnimation scaleAnimationProBt = new ScaleAnimation( 1.f, 0.98f, 1.f, 0.98f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
        // Scales about the view centre toward 98%; CycleInterpolator(2) runs two full sine cycles
        // in each 1500 ms pass, so the button swings up to 2% either side of full size, repeating
        // forever.
        scaleAnimationProBt.setInterpolator( new CycleInterpolator( 2 ) );
        scaleAnimationProBt.setDuration( 1500 );
        scaleAnimationProBt.setRepeatMode( Animation.RESTART );
        scaleAnimationProBt.setRepeatCount( Animation.INFINITE );

        buyButton.startAnimation( scaleAnimationProBt );

        // recyclerView is null if the layout lacks R.id.pro_features; initRecyclerView and
        // autoScrollTask both check for that.
        recyclerView = findViewCompat(R.id.pro_features);
        initRecyclerView();

        AnalyticsTracker.create(this).logEvent("pro_all_show");

        if (! isPro) {
            // The application drops its binding once the inventory has loaded, so the purchase
            // gets its own.
            BillingManager.getInstance().bindForActivity(this);
            // Set only for the non-pro layout; in the pro layout the buy button animates but has
            // no click listener.
            buyButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    Log.e("ProActivity", "onClickWithCD: click buy");

                    AnalyticsTracker.create(ProActivity.this).logEvent("pro_all_click");

                    if (isRenewal) {
                        // Both purchase launches report back through onActivityResult with request
                        // code 2353.
                        BillingManager.getInstance().launchMonthlyPurchase(activity, 2353, "");
                    } else {
                        BillingManager.getInstance().launchYearlyPurchase(activity, 2353, "");
                    }
                }
            });
        }else{
            rateButton = findViewCompat(R.id.jn);
            rateButton.setOnClickListener(new LoggingDebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    openUrl(String .format("market://details?id=%s", PackageUtils.getPackageName(ResUtil.getAppContext())));
                }
            });

            TextView proTextView = (TextView) findViewCompat(R.id.f6);
        }

        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if( null != ProActivity.this.getIntent().getStringExtra("showAdType") ) {
                    "material".equals(ProActivity.this.getIntent().getStringExtra("showAdType"));
                }
                ProActivity.this.finish();
            }
        });
    }

    private RecyclerView recyclerView;
    private int lastPosition ;

    private void initRecyclerView() {
        // SlowLayoutManager changes only smoothScrollToPosition, so the auto-scroll here, which
        // uses scrollBy and scrollToPosition, runs at normal speed.
        SlowLayoutManager layoutManager = new SlowLayoutManager(this, this ,  LinearLayoutManager.HORIZONTAL, false);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);

            FeatureAdapter adapter = new FeatureAdapter(this);
            recyclerView.setAdapter(adapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    Log.e("msc", "lastVisibleItemPosition = " + lastVisibleItemPosition);
                    // On any scroll-state change where item 12 is the last visible card, the list
                    // jumps back to position 0, offset 50 px from the start edge.
                    if (lastVisibleItemPosition == 12 ){
                        recyclerView.scrollToPosition(0);
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 50);
                        recyclerView.invalidate();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            initEmptyState();
        }
    }

    private void initEmptyState() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPro) {
            BillingManager.getInstance().hasYearlyPurchase();
        }
        // Removing first stops a second resume from queuing a second copy of the task, which would
        // double the scroll speed.
        mainHandler.removeCallbacks(autoScrollTask);
        mainHandler.postDelayed(autoScrollTask, 10);
    }

    /**
     * Each run scrolls 3 px toward later items and posts itself again after 10 ms, so at most
     * about 300 px per second; once item 13, the last, is visible, it jumps back to position 0
     * with no offset.
     */
    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (recyclerView != null) {
                recyclerView.invalidate();
                recyclerView.scrollBy(3, 0);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int currentPosition = layoutManager.findFirstVisibleItemPosition();
                if (currentPosition != lastPosition && currentPosition > 0) {
                    lastPosition = currentPosition;
                }

                LinearLayoutManager layoutManager2 = (LinearLayoutManager) recyclerView.getLayoutManager();
                int currentPosition2 = layoutManager2.findLastVisibleItemPosition();

                // reached the end of the duplicated items: jump back to the start
                if (currentPosition2  == 13 ){
                    recyclerView.scrollToPosition(0);
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                }

                recyclerView.invalidate();
                // Reposted only while recyclerView is non-null; onStop removes the pending run, so
                // the loop stops while the screen is not visible.
                mainHandler.postDelayed(autoScrollTask, 10);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        mainHandler.removeCallbacks(autoScrollTask);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ProActivity.class);
        // An empty Bundle still makes getIntent().getExtras() non-null in onCreate and event(),
        // both of which call getString on it.
        Bundle bundle = new Bundle();
        // With FLAG_ACTIVITY_SINGLE_TOP, if a ProActivity is already on top of the task, the
        // intent goes to that instance instead of creating another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startWithType(Context context, String type) {
        Intent intent = new Intent(context, ProActivity.class);
        Bundle bundle = new Bundle();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The value "muscle" changes the analytics events logged in onCreate and enables the extra
        // log in event().
        bundle.putString("type", type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
