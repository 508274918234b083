/*
 * Rating prompt shown as an activity whose dialog view slides up from the bottom on creation and
 * slides down before finishing. launchFeedback and launchWithMaterial both set the static
 * fromMaterialFlow, record the show time, log a "comment" analytics event and start it; the second
 * also passes a material under "extra_material". With a material the screen shows its thumbnail,
 * and without one it shows the other layout. Rate tries to open the Play Store page and then
 * dismisses; Not now increments a counter outside the material flow. All preferences go to the
 * "setting" store.
 */
package com.lorrelio.manly_pro.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.common.PrefUtil;
import com.lorrelio.manly_pro.common.ScreenUtils;
import com.lorrelio.manly_pro.main.fragment.double_list.filter.cache.PicassoProvider;
import com.lorrelio.manly_pro.utils.analytic.AnalyticsTracker;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import java.util.List;

public class RateDialogActivity extends BaseActivity {

	private View dialogView;
	private View noMaterialLayout;
	private View materialLayout;
	private TextView rateButton;
	private TextView titleText;
	private TextView notNowButton;
	private MaterialsInfoEntity material;
	private ImageView thumbnailView;
	private boolean animating;

	@Override
	public void onBackPressed() {
		// Back press is ignored while the dialog is shown
	}


	private void slideOutAndFinish() {
		// The flag blocks repeated dismiss taps; taps during the 300 ms slide-in are ignored as
		// well.
		if (animating) return;
		animating = true;

		ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
		animator.setDuration(300L);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
				finish();
			}
		});
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				// Value runs 0→1, e.g. at 0.5 on a 1920 px screen the dialog sits 960 px down.
				dialogView.setTranslationY(value * ScreenUtils.getScreenHeight());
			}
		});
		animator.start();
	}

	private void dismiss() {
		slideOutAndFinish();
	}

	private void openMarketRating() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

		boolean marketAvailable = false;
		List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(goToMarket, 0);
		if(resolveInfoList == null) {
			Toast.makeText(this, getString(R.string.d3), Toast.LENGTH_SHORT)
				.show();
			return;
		}
		// Picks the Play Store package among all matching activities and pins the intent to it, so
		// no other store handles the request.
		for(int i = 0; i < resolveInfoList.size(); i++) {
			String packageName = resolveInfoList.get(i).activityInfo.packageName;
			if(packageName.equalsIgnoreCase("com.android.vending")) {
				goToMarket.setPackage(packageName);
				marketAvailable = true;
				break;
			}
		}
		// Without the Play Store a toast is shown and no preference is written.
		if(marketAvailable == false) {
			Toast.makeText(this, getString(R.string.d3), Toast.LENGTH_SHORT)
				.show();
			return;
		}

		try {
			startActivity(goToMarket);
			// A different preference flag is written for each flow, and only after startActivity
			// returns without throwing.
			if (fromMaterialFlow) {
				ResUtil.getPrefs("setting").edit().putBoolean("\u4e0b\u8f7d\u7b2cx\u7684\u500d\u6570\u7d20\u6750\u63d2\u5c4f\u5e7f\u544a", true).apply();
			} else {
				ResUtil.getPrefs("setting").edit().putBoolean("key_has_feedback_once", true).apply();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.d3), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Static, so it is shared across instances; the launch methods set it just before starting,
	 * and the click handlers and openMarketRating read it.
	 */
	public static boolean fromMaterialFlow;


	private RateType rateType = RateType.INVALID;

	/**
	 * Each constant carries an int code in nativeInt.
	 */
	public enum RateType {

		INVALID(-1),
		FROM_EDIT(0),
		FROM_COLLAGE(1),
		FROM_POSTER(2),
		HAS_STICKER(3),
		HAS_FILTER(4),
		FROM_PIN(5);
		final int nativeInt;
		RateType(int i) {
			nativeInt = i;
		}
	}

	private void updateTitle() {

		if(titleText == null) return;

		// INVALID and FROM_PIN match no case and keep the title text from the layout.
		switch (rateType) {
			case HAS_FILTER:
				titleText.setText(R.string.h7);
				break;
			case HAS_STICKER:
				titleText.setText(R.string.h8);
				break;
			case FROM_COLLAGE:
				titleText.setText(R.string.h4);
				break;
			case FROM_POSTER:
				titleText.setText(R.string.h6);
				break;
			case FROM_EDIT:
				titleText.setText(R.string.h5);
				break;
		}
	}


	private void initViews() {

		dialogView = findViewById(R.id.im);
		noMaterialLayout = findViewById(R.id.in);
		materialLayout = findViewById(R.id.io);
		rateButton = (TextView) findViewById(R.id.bu);
		notNowButton = (TextView) findViewById(R.id.bt);
		titleText = (TextView) findViewById(android.R.id.text1);

        updateTitle();
        
		thumbnailView = (ImageView) findViewById(R.id.hl);
		ImageView topThumbnailView = (ImageView) findViewById(R.id.ht);

		// material is null when launched through launchFeedback or when the intent has no extras.
		if(material == null) {
			rateButton.setText(R.string.hf);
			noMaterialLayout.setVisibility(View.VISIBLE);
			materialLayout.setVisibility(View.GONE);
		} else {
			rateButton.setText(R.string.he);
			noMaterialLayout.setVisibility(View.GONE);
			materialLayout.setVisibility(View.VISIBLE);
			// Picasso loads thumbnailUrl asynchronously into thumbnailView.
			PicassoProvider.getPicasso(this).load(material.thumbnailUrl).into(thumbnailView);
		}
	}

	private void setupListeners() {

		notNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!fromMaterialFlow) {
					// Read, add one, write back, e.g. a stored 2 becomes 3.
					ResUtil.getPrefs("setting").edit().putInt("key_feedback_count_notnow", ResUtil.getPrefs("setting").getInt("key_feedback_count_notnow", 0) + 1).apply();
				}
				dismiss();
			}
		});

		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss follows regardless, so the dialog slides out whether or not the store
				// opened.
				openMarketRating();
				dismiss();
			}
		});
	}


	private void slideIn() {
		if (animating) return;
		animating = true;
		// Placing the view a full screen height down before starting keeps it from appearing in
		// place before the slide.
		dialogView.setTranslationY(ScreenUtils.getScreenHeight());

		ValueAnimator animator = ValueAnimator.ofFloat(1f, 0);
		animator.setDuration(300L);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
				// Pins the final position to exactly 0.
				dialogView.setTranslationY(0);
			}
		});
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				dialogView.setTranslationY(value * ScreenUtils.getScreenHeight());
			}
		});
		animator.start();
	}

	@Override
	public void finish() {
		super.finish();
		// 0, 0 turns off the window transition, since the slide animations handle the motion.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b9);
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle data = getIntent().getExtras();
			material = data.getParcelable("extra_material");
		}
		initViews();
		setupListeners();
        updateTitle();
		slideIn();
	}

	/**
	 * A null activity is ignored, and extras are optional.
	 */
	private static void launch(Activity context, @Nullable Bundle extras) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, RateDialogActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startActivity(intent);
		context.overridePendingTransition(0, 0);
	}

	public static void launchFeedback(Activity context) {
		fromMaterialFlow = false;
		PrefUtil.setFeedbackLastShowTime(System.currentTimeMillis());
		AnalyticsTracker.getInstance(context).logEvent("comment");
		launch(context, null);
	}

	public static void launchWithMaterial(Activity context, MaterialsInfoEntity material) {
		fromMaterialFlow = true;
		PrefUtil.setFeedbackLastShowTime(System.currentTimeMillis());
		AnalyticsTracker.getInstance(context).logEvent("comment");
		Bundle extras = new Bundle();
		extras.putParcelable("extra_material", material);
		launch(context, extras);
	}

}
