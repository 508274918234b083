/*
 * Interstitial screen whose progress bar fills over 3 seconds while back presses are ignored.
 * launch opens it with a custom enter transition, and finish applies a custom exit transition. The
 * close button can finish it at any time. A private CountDownTimer updates the bar on each tick,
 * sets countdownFinished when it ends, and is cancelled in onDestroy.
 */
package com.lorrelio.manly_pro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.click.DebouncedClickListener;

public class DownloadAdActivity extends BaseActivity {

	private View closeButton;
	private boolean countdownFinished;
	private ProgressBar progressBar;
	private ProgressTimer progressTimer;

	private void initViews() {

		progressBar = findViewCompat(R.id.lj);
		closeButton = findViewCompat(R.id.sh);

		closeButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				finish();
			}
		});

		// Runs for 3000 ms and ticks every 10 ms.
		progressTimer = new ProgressTimer(3000L, 10L);
		progressTimer.start();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.a_, R.anim.aa);
	}

	@Override
	public void onBackPressed() {
		// countdownFinished is set only by the timer's onFinish, so back stays inert for the first
		// 3 seconds.
		if (countdownFinished) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further callbacks from touching progressBar after the activity is
		// destroyed.
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		super.onDestroy();
	}

	public static void launch(Activity activity) {
		if(activity == null) {
			return;
		}

		activity.startActivity(new Intent(activity, DownloadAdActivity.class));
		activity.overridePendingTransition(R.anim.a6, R.anim.ad);
	}

	private class ProgressTimer extends CountDownTimer {
		private long totalDuration;

		public ProgressTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			totalDuration = millisInFuture;
		}

		@Override
		public void onFinish() {
			// The last tick may arrive before zero remains, so onFinish sets 100 explicitly.
			progressBar.setProgress(100);
			countdownFinished = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Fraction elapsed times 100, e.g. 750 ms left of 3000 gives (1 − 0.25) × 100 = 75.
			progressBar.setProgress((int) ((1f - (float) millisUntilFinished / totalDuration) * 100));
		}
	}
}
