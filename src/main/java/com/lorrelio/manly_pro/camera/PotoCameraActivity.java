/*
 * Runs a full-screen camera screen that shows a live, filtered preview, takes a photo through that
 * same filter chain, and then offers to edit, save or return it. onCreate calls setupWindow,
 * initViews and initCamera in that order, because the camera setup needs the views already bound.
 * A capture goes from the capture button or a grid tap through startCapture, which may run a
 * countdown, to savePhoto, which builds the material filter in the background before asking
 * CameraController for the picture. The result is shown with RatioPickerFragment or
 * ToolbarFragment, whose callbacks save the photo, open the editor or call resetToPreview. The
 * capturing flag and panelMode are shared by most methods: capturing blocks new captures and
 * touches, and panelMode records which bottom panel is open.
 */
package com.lorrelio.manly_pro.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.beltevo.glcamera.camera.CameraController;
import cn.beltevo.gpuimageplus.FilterGroup;
import cn.beltevo.gpuimageplus.GPUImageView;
import cn.beltevo.gpuimageplus.callback.FilterReadyCallback;
import cn.beltevo.gpuimageplus.filter.ColorFilter;
import cn.beltevo.gpuimageplus.filter.IntensityFilter;
import cn.beltevo.gpuimageplus.filter.SkinSmoothFilter;
import cn.beltevo.gpuimageplus.filter.StrengthFilter;
import cn.beltevo.gpuimageplus.filter.VignetteGammaFilter;
import cn.beltevo.gpuimageplus.util.GPUImageImageView;
import cn.beltevo.gpuimageplus.util.TempFileManager;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.common.AsyncLoader;
import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.FileUtils;
import com.lorrelio.manly_pro.common.ImageUtils;
import com.lorrelio.manly_pro.common.MediaScanHelper;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.click.DebouncedClickListener;
import com.lorrelio.manly_pro.home.HomeActivity;
import com.lorrelio.manly_pro.home.ImageEntity;
import com.lorrelio.manly_pro.main.activity.MainActivity;
import com.lorrelio.manly_pro.permission.PermissionRequest;
import com.lorrelio.manly_pro.utils.analytic.AnalyticActivity;
import com.lorrelio.manly_pro.utils.bmpprovider.FilterCache;
import com.lorrelio.manly_pro.utils.bmpprovider.FilterLoader;
import com.lorrelio.manly_pro.utils.data_service.FilterMaterialsInfoEntity;
import com.lorrelio.manly_pro.weight.track_seek_bar.PopSeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the listener for every fragment it hosts: the result toolbars, the beauty slider, the
 * filter list and the pose picker.
 */
public class PotoCameraActivity extends AnalyticActivity
		implements ToolbarFragment.ToolbarListener, RatioPickerFragment.RatioPickerListener,
		PopSeekBarFragment.SeekCallback, FilterListFragment.FilterSelectionListener,
		PoseSelectFragment.OnPoseLoadedListener {

	/**
	 * Width-to-height ratios indexed by ratioIndex; getAspectRatio uses entry 0 while ratioIndex
	 * is still -1.
	 */
	private float[] ratios = new float[] { 4 / 3f, 16 / 9f, 1f, 16 / 9f };
	/**
	 * Countdown lengths in seconds, indexed by timerIndex; 0 means the photo is taken at once.
	 */
	private int[] timerModes = new int[] { 0, 3, 6 };
	private View toolbar;
	private View topBarBackground;
	private View bottomPanel;
	private View toolsContainer;
	private View previewContainer;
	private View resultContainer;
	private View moreOptionsPanel;
	private View optionPanel;
	private View flashButton;
	private View adjustButton;
	private View timerButton;
	private View gridButton;
	private View beautyToggleButton;
	private ThemeImageView beautyButton;
	private ThemeImageView captureButton;
	private ThemeImageView filterButton;
	private ThemeImageView compositionButton;
	private ThemeImageView backButton;
	private ThemeImageView moreToggleButton;
	private ThemeImageView switchCameraButton;

	private ThemeImageView ratioButton;

	private View normalRatioView, squareRatioView, wideRatioView, portraitRatioView;
	private GestureView gestureView;
	private GPUImageView cameraView;
	private GPUImageImageView resultImage;

	private PopSeekBarFragment beautyFragment;
	private FilterListFragment filterFragment;
	private PoseSelectFragment compositionFragment;

	/**
	 * The fragment attached by the last show*Panel call; hidePanel removes it and sets this back
	 * to null.
	 */
	private BaseFragment currentFragment;

	private CountDownTimer countDownTimer;
	private TextView countdownText;

	private boolean flashOn = false;
	private boolean adjustVisible = false;
	private boolean gridOn = false;
	private boolean beautyOn = false;
	private boolean moreOptionsOn = false;
	/**
	 * Starts at -1 so that the cycleTimer call in initCamera moves it to 0, the no-delay mode.
	 */
	private int timerIndex = -1;
	private int ratioIndex = -1;
	private SkinSmoothFilter beautyFilter;
	private FilterCache bitmapProvider = new FilterCache();
	/**
	 * While true, Back closes the open panel instead of finishing the activity.
	 */
	private boolean inFragmentMode;
	/**
	 * Skin-smoothing strength from 0 to 1; PopSeekBarFragment reads it through getProgress and
	 * writes it through onSliderMoved.
	 */
	private float defaultStrength = 0.7f;
	private GPUImageFilter currentFilter;
	private CameraController cameraController;
	private long animDuration = 250;
	private ProgressBar loadingBar;
	private PopSeekBar strengthSeekBar;
	private VignetteGammaFilter brightnessFilter;
	private View fadeView;
	private SeekBar adjustSeekBar;
	private FilterMaterialsInfoEntity selectedMaterial;
	private AsyncLoader materialLoader = new AsyncLoader();
	private ImageView tipImage, homeButton;
	/**
	 * Target height of toolsContainer while a panel is open; hidePanel shrinks it back to
	 * collapsedHeight.
	 */
	final int fullPanelHeight = ResUtil.getDimensionPixelSize(R.dimen.bd);
	final int collapsedHeight = DensityUtil.dpToPx(160f);
	final int filterPanelHeight = DensityUtil.dpToPx(104f);
	final int beautyPanelHeight = DensityUtil.dpToPx(144f);
	private File resultFile;
	/**
	 * 0 means no panel, 1 beauty, 2 filter and 3 composition; asking for the panel that is already
	 * open closes it.
	 */
	private int panelMode = 0;
	private View hintView, beautySign, filterSign, compositionSign, selectedSignView;
	/**
	 * Set by hideControls and savePhoto. Cleared when the storage permission is denied, or when
	 * resetToPreview's filter-ready callback runs. While set, new captures are ignored and
	 * dispatchTouchEvent drops touches.
	 */
	private boolean capturing = false;
	private boolean hintAnimating = false;
	/**
	 * Strength from 0 to 1 given to the selected material filter, both on the preview and on the
	 * captured photo.
	 */
	private float filterStrength;
	/**
	 * Gamma slider value from 0 to 1; 0.5 is neutral and gives gamma 1.
	 */
	private float strength = 0.5f;
	/**
	 * Target file that the caller passes through MediaStore.EXTRA_OUTPUT; when it is null, photos
	 * go to the default album folder.
	 */
	private Uri outputUri;
	private boolean fromHomeActivity;
	/**
	 * ThemeImageViews in light mode get the R.color.ex tint, and dark-mode ones have their tint
	 * cleared. Any other view shows its state through alpha: 1 when selected and 0.5 when not.
	 */
	private static void setViewSelected(View v, boolean selected) {
		v.setSelected(selected);
		if (v instanceof ThemeImageView) {
			ThemeImageView iv = (ThemeImageView) v;
			if (iv.isLight()) {
				if (selected) {
					iv.setColorFilter(ResUtil.getColor(R.color.ex));
				} else {
					iv.setColorFilter(ResUtil.getColor(R.color.ex));
				}
			} else {
				iv.setColorFilter(null);
			}
		} else {
			if (!selected) {
				v.setAlpha(0.5f);
			} else {
				v.setAlpha(1.0f);
			}
		}
	}

	@Override
	public float getAspectRatio() {
		// Falls back to the first ratio until setRatio has run.
		if (ratioIndex < 0) return ratios[0];
		return ratios[ratioIndex];
	}

	/**
	 * Updates the live brightness filter at once, with no rebuild of the filter chain.
	 */
	private void setStrength(float v) {
		strength = v;
		applyStrength(null);
	}

	/**
	 * Linear interpolation that sends min1 to max1 and min2 to max2. For strength 0.75 in
	 * applyStrength: t = (0.75 - 1) / (0.5 - 1) = 0.5, and the result is 0.5 + 0.5 * 0.5 = 0.75.
	 */
	private float mapRange(float input, float min1, float min2, float max1, float max2) {
		float t = (input - min1) / (min2 - min1);
		return max1 + t * (max2 - max1);
	}

	private void setupWindow() {
		// The fullscreen flag is set before setContentView so that the layout is measured without
		// the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.a8);
	}

	/**
	 * Must run after initViews, because it uses cameraView, hintView and ratioButton.
	 */
	private void initCamera() {
		if (getIntent() != null) {
			try {
				// A malformed extra is logged and ignored, which leaves outputUri null.
				outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Builds the first filter chain, with beauty and brightness only. This also creates
		// beautyFilter, which buildFilterChain later reads.
		setFilter(null, 1f);
		// The controller renders into the view's GPUImage, so whatever filter group is set on
		// cameraView also applies to the camera frames.
		cameraController = new CameraController(this, cameraView.getGPUImage());

		// Called for camera frames. It fades the hint out once, on the first frame while the hint
		// is visible. hintAnimating stops every later frame from restarting the fade, and after
		// the fade the view is GONE, so isShown stays false.
		cameraController.setFrameCallback(
				new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if (hintView.isShown() && !hintAnimating) {
							hintAnimating = true;
							hintView.setAlpha(1f);
							hintView.animate()
									.alpha(0f)
									.setDuration(200)
									.setListener(
											new Animator.AnimatorListener() {
												@Override
												public void onAnimationStart(Animator animation) {
												}

												@Override
												public void onAnimationEnd(Animator animation) {
													hintView.setVisibility(View.GONE);
													hintView.setAlpha(1f);
													hintAnimating = false;
												}

												@Override
												public void onAnimationCancel(Animator animation) {
												}

												@Override
												public void onAnimationRepeat(Animator animation) {
												}
											}).start();
						}
						return false;
					}
				});
		// Moves timerIndex from -1 to 0 and shows the no-delay timer icon.
		cycleTimer();
		// ratios[0] is 4/3, so the preview starts in the 4:3 layout.
		setRatio(ratios[0]);
	}

	/**
	 * Shows at most one marker under the three tool buttons. Passing the marker that is already
	 * selected hides it and clears selectedSignView, which mirrors how the show*Panel methods
	 * toggle. Passing null hides all markers but leaves selectedSignView as it is.
	 */
	public void setSignStatus(View sign){
		beautySign.setVisibility(View.INVISIBLE);
		filterSign.setVisibility(View.INVISIBLE);
		compositionSign.setVisibility(View.INVISIBLE);
		if(sign != null){
			if(selectedSignView == sign){
				if(sign == beautySign){
					beautySign.setVisibility(View.INVISIBLE);
				} else if(sign == filterSign){
					filterSign.setVisibility(View.INVISIBLE);
				} else if(sign == compositionSign){
					compositionSign.setVisibility(View.INVISIBLE);
				}
				selectedSignView = null;
			} else {
				if(sign == beautySign){
					beautySign.setVisibility(View.VISIBLE);
				} else if(sign == filterSign){
					filterSign.setVisibility(View.VISIBLE);
				} else if(sign == compositionSign){
					compositionSign.setVisibility(View.VISIBLE);
				}
				selectedSignView = sign;
			}
		}
	}

	private void initViews() {
		tipImage = (ImageView)findViewCompat(R.id.hq);
		tipImage.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				tipImage.setVisibility(View.GONE);
			}
		});
		loadingBar = (ProgressBar) findViewCompat(R.id.sl);
		hintView = findViewCompat(R.id.kv);
		fadeView = findViewCompat(R.id.ak);
		adjustSeekBar = (SeekBar)findViewCompat(R.id.ja);
		// Starts at the middle, which is strength 0.5 and gamma 1. The listener is attached
		// afterwards, so this call does not fire it.
		adjustSeekBar.setProgress(adjustSeekBar.getMax() / 2);
		adjustSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Converts the progress to 0..1; for example, 75 out of a maximum of 100 gives
				// strength 0.75 and gamma 0.75.
				setStrength((float)progress / (float)seekBar.getMax());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		strengthSeekBar = (PopSeekBar)findViewCompat(R.id.oa);
		// Starts at full strength; no listener is attached yet, so nothing is applied here.
		strengthSeekBar.setProgress(strengthSeekBar.getMax());
		strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setFilterStrength((float)progress / (float)seekBar.getMax());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		toolbar = findViewById(R.id.toolbar);
		topBarBackground = findViewById(R.id.bo);
		bottomPanel = findViewById(R.id.bp);
		toolsContainer = findViewCompat(R.id.c5);
		moreOptionsPanel = findViewById(R.id.kn);
		// These buttons are looked up inside toolsContainer rather than the whole layout.
		beautyButton = (ThemeImageView) findViewInParent(toolsContainer, R.id.b1);
		beautyButton.setImageResources(R.drawable.kc, R.drawable.kb);
		captureButton = (ThemeImageView) findViewInParent(toolsContainer, R.id.dh);
		captureButton.setImageResources(R.drawable.ng, R.drawable.ng);
		captureButton.setSelected(false);
		filterButton = (ThemeImageView) findViewInParent(toolsContainer, R.id.fo);
		filterButton.setImageResources(R.drawable.kx, R.drawable.kw);
		compositionButton = (ThemeImageView) findViewInParent(toolsContainer, R.id.l2);
		compositionButton.setImageResources(R.drawable.lc, R.drawable.lb);

		beautyButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				tipImage.setVisibility(View.GONE);
				getAnalytics().logEvent("home_camera_beauty");
				showBeautyPanel();
				setSignStatus(beautySign);
			}
		});
		captureButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				tipImage.setVisibility(View.GONE);
				onCaptureClick();
			}
		});

		filterButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				tipImage.setVisibility(View.GONE);
				getAnalytics().logEvent("home_camera_filter");
				showFilterPanel();
				setSignStatus(filterSign);
			}
		});

		compositionButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				tipImage.setVisibility(View.GONE);
				getAnalytics().logEvent("home_camera_composition");
				showCompositionPanel();
				setSignStatus(compositionSign);
			}
		});
		homeButton = (ImageView) findViewCompat(R.id.g2);
		// Decodes the thumbnail synchronously on the main thread during onCreate.
		loadLatestPhoto(homeButton);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipImage.setVisibility(View.GONE);
				getIntent();
				// When opened from HomeActivity, it starts HomeActivity with request code 5588;
				// otherwise it finishes and returns to the caller.
				if(fromHomeActivity){
					HomeActivity.start(activity, 5588);
				} else {
					finish();
				}
			}
		});
		beautySign = findViewCompat(R.id.np);
		filterSign = findViewCompat(R.id.nn);
		compositionSign = findViewCompat(R.id.no);
		// Hides all three markers at start-up.
		setSignStatus(null);
		flashButton = findViewById(R.id.fw);
		setIconAndLabel(flashButton, R.drawable.kz, getString(R.string.b7));
		flashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFlash();
			}
		});
		adjustButton = findViewById(R.id.ka);
		setIconAndLabel(adjustButton, R.drawable.o4, getString(R.string.b6));
		adjustButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleAdjustBar();
			}
		});
		// Flips adjustVisible from false to true, so the gamma bar starts visible and the adjust
		// button starts selected.
		toggleAdjustBar();
		timerButton = findViewById(R.id.qp);
		setIconAndLabel(timerButton, R.drawable.nj, getString(R.string.b_));
		timerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cycleTimer();
			}
		});
		gridButton = findViewById(R.id.pv);
		setIconAndLabel(gridButton, R.drawable.ni, getString(R.string.b8));
		gridButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleGrid();
			}
		});
		beautyToggleButton = findViewById(R.id.nb);
		setIconAndLabel(beautyToggleButton, R.drawable.nm, getString(R.string.b9));
		beautyToggleButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				toggleBeauty();
			}
		});
		countdownText = (TextView) findViewById(R.id.db);
		countdownText.setVisibility(View.GONE);
		backButton = (ThemeImageView) findViewCompat(R.id.au);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PotoCameraActivity.this.finish();
			}
		});
		if (getCallingActivity() != null) {
			backButton.setImageResources(R.drawable.ks, R.drawable.kr);
		} else {
			backButton.setImageResources(R.drawable.ks, R.drawable.kr);
		}
		moreToggleButton = (ThemeImageView) findViewCompat(R.id.km);
		moreToggleButton.setImageResources(R.drawable.l1, R.drawable.l0);
		moreToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMorePanel();
			}
		});

		switchCameraButton = (ThemeImageView) findViewCompat(R.id.p6);
		switchCameraButton.setImageResources(R.drawable.la, R.drawable.l_);

		switchCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchCamera();
			}
		});

		ratioButton = (ThemeImageView) findViewById(R.id.lr);
		ratioButton.setImageResources(R.drawable.l9, R.drawable.l8);
		ratioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the ratio panel closes the more-options panel, so only one of the two is
				// open at a time.
				if(optionPanel.getVisibility() == View.VISIBLE){
					optionPanel.setVisibility(View.GONE);
				} else {
					optionPanel.setVisibility(View.VISIBLE);
					moreOptionsPanel.setVisibility(View.GONE);
				}
			}
		});
		normalRatioView = findViewCompat(R.id.normal);
		setIconAndLabel(normalRatioView, R.drawable.l9, null);
		normalRatioView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSizeSelectStatue(normalRatioView);
				// Ratio 0 selects the full-height 9:16 layout.
				setRatio(0);
			}
		});
		squareRatioView = findViewCompat(R.id.kj);
		setIconAndLabel(squareRatioView, R.drawable.l3, null);
		squareRatioView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSizeSelectStatue(squareRatioView);
				setRatio(1f);
			}
		});
		wideRatioView = findViewCompat(R.id.nq);
		setIconAndLabel(wideRatioView, R.drawable.l7, null);
		wideRatioView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSizeSelectStatue(wideRatioView);
				setRatio(16 / 9f);
			}
		});
		portraitRatioView = findViewCompat(R.id.fy);
		setIconAndLabel(portraitRatioView, R.drawable.l5, null);
		portraitRatioView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSizeSelectStatue(portraitRatioView);
				setRatio(4 / 3f);
			}
		});
		// Bound after the ratio listeners that refer to it; this works because those listeners
		// only run on later clicks.
		optionPanel = findViewCompat(R.id.nr);
		gestureView = (GestureView) findViewById(R.id.g6);
		// A tap takes a photo when the grid is on. Otherwise it closes any open option or bottom
		// panel, and it only focuses the camera when there was nothing to close.
		gestureView.setOnActionListener(
				new GestureView.GestureActionListener() {
					@Override
					public void onTap(MotionEvent ev) {
						if (cameraController == null || !cameraController.isOpened()) return;
						if (gridOn) {
							startCapture();
						} else {
							optionPanel.setVisibility(View.GONE);
							boolean isConsumed = false;
							if (moreOptionsOn) {
								toggleMorePanel();
								isConsumed = true;
							}
							if (panelMode != 0) {
								hidePanel();
								isConsumed = true;
							}
							if (isConsumed) return;
							// The crop offset lets the controller map the tap from view
							// coordinates onto the cropped preview.
							float postion[] = cameraView.getGPUImage().getCropOffset();
							cameraController.focusAt(ev, postion);
						}
					}

					@Override
					public void onSwipe(int direction) {
						if (cameraController == null || !cameraController.isOpened()) return;
						// Swipe directions are handled in onBottomTabSelected.
						PotoCameraActivity.this.onBottomTabSelected(direction);
					}
				});

		resultImage = (GPUImageImageView) findViewById(R.id.m4);

		resultContainer = findViewById(R.id.m5);
		// Swallows clicks so they do not reach the preview underneath
		resultContainer.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

		previewContainer = findViewById(R.id.m6);
		cameraView = (GPUImageView) findViewById(R.id.c6);
		// Deferred until after onCreate. Opening the filter panel creates filterFragment, so
		// swipes can step through filters. hidePanel then detaches it and collapses the tools
		// area, while the field keeps the instance.
		postToMainThread(
				new Runnable() {
					@Override
					public void run() {
						showFilterPanel();
						bottomPanel.setVisibility(View.INVISIBLE);
						hidePanel();
					}
				});
	}

	private void onRatioChanged() {
	}

	/**
	 * Compares exact floats; this works because callers pass the same literal expressions. Each
	 * branch sets ratioIndex, the ratio icon, the theme of the bars and the preview margins. The
	 * GPU view takes the inverse ratio, so 4/3 becomes 3/4, because the preview is portrait. Any
	 * other value changes nothing.
	 */
	private void setRatio(float ratio) {
		if (ratio == 1) {
			ratioIndex = 2;
			ratioButton.setImageResources(R.drawable.l3, R.drawable.l2);
			cameraView.setRatio(1);
			// Square mode puts the preview and the result image below the toolbar and gives the
			// bars the light theme.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cameraView.getLayoutParams();
			params.topMargin = toolbar.getHeight();
			cameraView.setLayoutParams(params);

			ViewGroup.MarginLayoutParams resultParams = (ViewGroup.MarginLayoutParams) resultImage.getLayoutParams();
			resultParams.topMargin = toolbar.getHeight();
			resultImage.setLayoutParams(resultParams);
			uiThemeLight(this.toolbar);
			uiThemeLight(this.toolsContainer);
			uiThemeLight(this.bottomPanel);
			onRatioChanged();
		} else if (ratio == 4 / 3f) {
			ratioIndex = 0;
			ratioButton.setImageResources(R.drawable.l5, R.drawable.l4);
			uiThemeDark(toolbar);
			uiThemeLight(this.toolsContainer);
			uiThemeLight(this.bottomPanel);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cameraView.getLayoutParams();
			params.topMargin = 0;
			cameraView.setLayoutParams(params);
			cameraView.setRatio(3 / 4f);
			ViewGroup.MarginLayoutParams parent = (ViewGroup.MarginLayoutParams) previewContainer.getLayoutParams();
			// The container fills the space below the 4:3 frame but is never shorter than 160dp.
			// For a width of 1080, toolbar top 0, bottom 2000 and density 3: t = 1440, y = 1520,
			// and the height is 2000 - 1440 = 560.
			int y = previewContainer.getBottom() - DensityUtil.dpToPx(160f);
			int t = toolbar.getTop() + ResUtil.getResources().getDisplayMetrics().widthPixels * 4 / 3;
			parent.height = previewContainer.getBottom() - Math.min(y, t);
			previewContainer.setLayoutParams(parent);
			onRatioChanged();
		} else if (ratio == 16 / 9f) {
			ratioIndex = 1;
			ratioButton.setImageResources(R.drawable.l7, R.drawable.l6);
			uiThemeDark(this.toolbar);
			uiThemeDark(this.toolsContainer);
			uiThemeDark(this.bottomPanel);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cameraView.getLayoutParams();
			params.topMargin = 0;
			cameraView.setLayoutParams(params);
			ViewGroup.MarginLayoutParams parent = (ViewGroup.MarginLayoutParams) previewContainer.getLayoutParams();
			// In 16:9 the preview fills the screen, and the container keeps only a 160dp strip for
			// the controls.
			parent.height = DensityUtil.dpToPx(160f);
			previewContainer.setLayoutParams(parent);
			ViewGroup.MarginLayoutParams resultParams = (ViewGroup.MarginLayoutParams) resultImage.getLayoutParams();
			resultParams.topMargin = 0;
			resultImage.setLayoutParams(resultParams);
			cameraView.setRatio(9 / 16f);
			onRatioChanged();
		} else if (ratio == 0) {
			ratioIndex = 1;
			ratioButton.setImageResources(R.drawable.l9, R.drawable.l8);
			uiThemeDark(this.toolbar);
			uiThemeDark(this.toolsContainer);
			uiThemeDark(this.bottomPanel);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cameraView.getLayoutParams();
			params.topMargin = 0;
			cameraView.setLayoutParams(params);
			ViewGroup.MarginLayoutParams parent = (ViewGroup.MarginLayoutParams) previewContainer.getLayoutParams();
			parent.height = DensityUtil.dpToPx(160f);
			previewContainer.setLayoutParams(parent);
			ViewGroup.MarginLayoutParams resultParams = (ViewGroup.MarginLayoutParams) resultImage.getLayoutParams();
			resultParams.topMargin = 0;
			resultImage.setLayoutParams(resultParams);
			cameraView.setRatio(9/16f);
			onRatioChanged();
		}

	}
	/**
	 * Recurses through the tree. Color backgrounds are set to 0xffffff, whose alpha byte is 0, so
	 * they become transparent. Text turns white, with a shadow whose radius is a fifth of the text
	 * size: 40px text gets an 8px radius.
	 */
	public static void uiThemeDark(View view) {
		if(view.getBackground() != null && view.getBackground() instanceof ColorDrawable){
			view.setBackgroundColor(0xffffff);
		}
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				uiThemeDark(vg.getChildAt(i));
			}
		} else if (view instanceof ThemeImageView) {
			((ThemeImageView) view).setLight(false);
		} else if (view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setTextColor(Color.WHITE);
			textView.setShadowLayer(textView.getTextSize() / 5f, 0f, 0f, 0x50000000);
		}
	}

	/**
	 * Paints the view black unless its parent's background is already black, then applies the
	 * light theme to its children.
	 */
	public static void uiThemeLight(View view) {
		boolean hasBackground = true;
		if(view.getParent() != null){
			Drawable drawable = ((ViewGroup)view.getParent()).getBackground();
			if(drawable instanceof ColorDrawable && (((ColorDrawable)drawable).getColor() == Color.BLACK)){
				hasBackground = false;
			}
		}
		if(hasBackground){
			view.setBackgroundColor(Color.BLACK);
		}
		childUiThemeLight(view);
	}

	/**
	 * Reapplies each icon's selected state after switching it to light mode, so that its tint
	 * matches the new theme.
	 */
	public static void childUiThemeLight(View view){
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				childUiThemeLight(vg.getChildAt(i));
			}
		} else if (view instanceof ThemeImageView) {
			ThemeImageView themeImageView = (ThemeImageView) view;
			themeImageView.setLight(true);
			setViewSelected(themeImageView, themeImageView.isSelected());
		} else if (view instanceof TextView) {
			TextView textView = (TextView) view;
			textView.setTextColor(Color.BLACK);
			textView.setShadowLayer(0f, 0f, 0f, Color.BLACK);
		}
	}

	private void startCapture() {
		// Only one capture at a time, and only with an open camera.
		if (!cameraController.isOpened()) return;
		if (capturing) return;
		// timerIndex is valid here because initCamera has already run cycleTimer.
		int timerDelay = timerModes[timerIndex];
		switch (timerDelay) {
			case 0:
				savePhoto();
				return;
			// For the 3-second case, each onTick shows the whole seconds left; for example, 1999
			// ms left rounds to 2. hideControls sets capturing first, so taps during the countdown
			// are ignored.
			case 3:
				hideControls();
				countDownTimer =
						new CountDownTimer(1000 * 3, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								showCountdown(Math.round(1f * millisUntilFinished / 1000));
							}

							@Override
							public void onFinish() {
								savePhoto();
							}
						};
				countDownTimer.start();
				return;
			case 6:
				hideControls();
				countDownTimer =
						new CountDownTimer(1000 * 6, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								showCountdown(Math.round(1f * millisUntilFinished / 1000));
							}

							@Override
							public void onFinish() {
								savePhoto();
							}
						};
				countDownTimer.start();
				break;
		}
	}

	/**
	 * Cycles 0, 1, 2, 0 through the modulo on the array length, and marks the button selected for
	 * any mode with a delay.
	 */
	private void cycleTimer() {
		timerIndex++;
		timerIndex = timerIndex % timerModes.length;
		int mode = timerModes[timerIndex];
		switch (mode) {
			case 0:
				setIconAndLabel(this.timerButton, R.drawable.kv, getString(R.string.b_));
				break;
			case 3:
				setIconAndLabel(this.timerButton, R.drawable.kt, getString(R.string.b_));
				break;
			case 6:
				setIconAndLabel(this.timerButton, R.drawable.ku, getString(R.string.b_));
				break;
			default:
				break;
		}
		setViewSelected(timerButton, mode != 0);
	}
	/**
	 * Builds a new group on every call: beauty, then the optional material filter, then
	 * brightness. The brightness filter is created once and reused, so that setStrength can change
	 * the gamma on the live preview without a rebuild.
	 */
	private void applyFilterChain() {
		FilterGroup group = new FilterGroup();
		group.addFilter(getBeautyFilter());
		if (currentFilter != null) {
			group.addFilter(currentFilter);
		}
		if (brightnessFilter == null) {
			brightnessFilter = new VignetteGammaFilter();
		}
		applyStrength(null);
		// The vignette mask is tied to the beauty toggle; it is only applied when the chain is
		// rebuilt.
		if (beautyOn) {
			brightnessFilter.setMaskProgress(1f);
		} else {
			brightnessFilter.setMaskProgress(0f);
		}
		group.addFilter(brightnessFilter);
		cameraView.setFilter(group);
	}
	// Maps strength 0..0.5..1 to gamma 1.5..1..0.5
	private void applyStrength(VignetteGammaFilter filter) {
		// Strength 0.25, for example: t = (0.25 - 0.5) / (0 - 0.5) = 0.5, so gamma = 1 + 0.5 * 0.5
		// = 1.25.
		float gamma = strength > 0.5f ? mapRange(strength, 1f, 0.5f, 0.5f, 1f) : mapRange(strength, 0.5f, 0f, 1f, 1.5f);
		// A null argument targets the live preview filter; before applyFilterChain has created it,
		// nothing happens.
		if (filter == null) filter = brightnessFilter;
		if (filter != null) filter.setGamma(gamma);
	}
	private void toggleGrid() {
		gridOn = !gridOn;
		setViewSelected(gridButton, gridOn);
	}

	private void toggleBeauty() {
		beautyOn = !beautyOn;
		setViewSelected(beautyToggleButton, beautyOn);
		// Rebuilds the chain because the mask progress is only set inside applyFilterChain.
		applyFilterChain();
	}

	/**
	 * Created lazily, and seeded from defaultStrength the first time only; onSliderMoved updates
	 * it afterwards.
	 */
	private SkinSmoothFilter getBeautyFilter() {
		if (beautyFilter == null) {
			beautyFilter = new SkinSmoothFilter();
			getBeautyFilter().setParams(defaultStrength);
		}
		return beautyFilter;
	}

	private void toggleFlash() {
		// Uses the flash state the controller reports, not a local flip.
		flashOn = cameraController.toggleFlash();
		setViewSelected(flashButton, flashOn);
	}

	private void toggleMorePanel() {
		moreOptionsOn = !moreOptionsOn;
		if (moreOptionsOn) {
			moreOptionsPanel.setVisibility(View.VISIBLE);
			optionPanel.setVisibility(View.GONE);
		} else {
			moreOptionsPanel.setVisibility(View.GONE);
		}
	}

	private void toggleAdjustBar() {
		adjustVisible = !adjustVisible;
		setViewSelected(adjustButton, adjustVisible);
		if(adjustVisible){
			adjustSeekBar.setVisibility(View.VISIBLE);
		} else {
			adjustSeekBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides the controls for a countdown and marks a capture in progress; resetToPreview restores
	 * everything hidden here.
	 */
	private void hideControls() {
		capturing = true;
		toolbar.setVisibility(View.INVISIBLE);
		moreOptionsPanel.setVisibility(View.INVISIBLE);
		optionPanel.setVisibility(View.INVISIBLE);
		gestureView.setVisibility(View.GONE);
		bottomPanel.setVisibility(View.INVISIBLE);
		beautyButton.setVisibility(View.INVISIBLE);
		filterButton.setVisibility(View.INVISIBLE);
		compositionButton.setVisibility(View.INVISIBLE);
		captureButton.setClickable(false);
	}

	/**
	 * Camera-flash effect: the overlay starts fully opaque and fades out over 500ms. It ends at
	 * alpha 0 whether the animation finishes or is cancelled.
	 */
	private void fadeOutOverlay() {
		fadeView.setAlpha(1f);
		fadeView.animate()
				.alpha(0f)
				.setDuration(500)
				.setListener(
						new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {
								fadeView.setAlpha(0f);
							}

							@Override
							public void onAnimationCancel(Animator animation) {
								fadeView.setAlpha(0f);
							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}
						})
				.alpha(0)
				.start();
	}

	/**
	 * Asks for storage permission, then builds the selected material's filter on the AsyncLoader.
	 * That filter is a fresh instance, separate from the one on the preview. The photo is taken
	 * only after the filter is ready.
	 */
	private void savePhoto() {
		capturing = true;
		fadeOutOverlay();
		getPermissionHelper().requestPermission(new PermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE) {
			@Override
			protected void onGranted() {
				AsyncLoader.LoadRequest<FilterMaterialsInfoEntity, GPUImageFilter> request = new AsyncLoader.LoadRequest<>();
				request.input = selectedMaterial;
				request.loader = new AsyncLoader.Loader<FilterMaterialsInfoEntity, GPUImageFilter>() {
					@Override
					public GPUImageFilter load(FilterMaterialsInfoEntity input) {
						return FilterLoader.createFilter(input == null ? null : input.getFilterEntity());
					}

					@Override
					public void onResult(GPUImageFilter result) {
						String dirName;
						String fileName;
						// A caller-supplied EXTRA_OUTPUT decides the folder and file name. Without
						// it, the photo goes to "Album_Manly" under a name that contains the
						// current time in milliseconds.
						if(outputUri != null){
							dirName = new File(outputUri.getPath()).getParent();
							fileName = new File(outputUri.getPath()).getName();
						}else{
							dirName = "Album_Manly";
							fileName = "selfie" + System.currentTimeMillis() + "photo.jpg";
						}
						// The controller is null once onDestroy has run, so a late result is
						// dropped.
						if(cameraController == null){
							return;
						}
						cameraController.takePhoto(mainHandler, buildFilterChain(result), dirName, fileName, new CameraController.PhotoCallback() {
							@Override
							public void onPhotoReady(final Bitmap bitmap) {
								// Photo callbacks may arrive off the main thread, so the view work
								// is posted back to it.
								postToMainThread(new Runnable() {
									@Override
									public void run() {
										showPhotoResult(bitmap);
									}
								});
							}

							@Override
							public void onPictureSaved(File file, Bitmap bmp) {
								// Remembered for the editor and the save actions that run later
								// from the result fragments.
								resultFile = file;
								MediaScannerConnection.scanFile(ManlyApplication.getAppContext(), new String[]{file.toString()}, null,
										new MediaScannerConnection.OnScanCompletedListener() {
											@Override
											public void onScanCompleted(String path, Uri uri) {}
										});
								showResult(bmp);
							}

							@Override
							public void onFailed() {
								showToast("failed");
								resetToPreview();
							}

						});
					}
				};
				materialLoader.submit(request);
			}

			@Override
			protected void onDenied() {
				// Without the permission, no photo is taken and capturing is released.
				capturing = false;
			}
		});

	}

	/**
	 * Shows the unsaved bitmap, with the spinner visible while the file is still being written.
	 * The camera is closed. A caller that passed EXTRA_OUTPUT gets RatioPickerFragment, and any
	 * other caller gets ToolbarFragment.
	 */
	private void showPhotoResult(final Bitmap bitmap) {
		loadingBar.setVisibility(View.VISIBLE);
		cameraController.close();
		if(getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null){
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.m6, new RatioPickerFragment())
					.commitAllowingStateLoss();
		} else {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.m6, new ToolbarFragment())
					.commitAllowingStateLoss();
		}
		resultImage.setImageBitmap(bitmap);
		// Gives the result the preview's ratio so that it lines up with what was framed.
		resultImage.setRatio(cameraView.getRatio());
		resultContainer.setVisibility(View.VISIBLE);
		cameraView.setVisibility(View.GONE);
	}

	/**
	 * Same display as showPhotoResult, but it runs once the file is saved, so it hides the
	 * spinner. It does nothing if the activity is finishing or the controller has already been
	 * released.
	 */
	private void showResult(final Bitmap bitmap) {
		if(isFinishing()) return;
		if(cameraController == null){
			return;
		}
		loadingBar.setVisibility(View.GONE);
		cameraController.close();
		if(getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null){
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.m6, new RatioPickerFragment())
					.commitAllowingStateLoss();
		} else {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.m6, new ToolbarFragment())
					.commitAllowingStateLoss();
		}
		resultImage.setImageBitmap(bitmap);
		resultImage.setRatio(cameraView.getRatio());
		resultContainer.setVisibility(View.VISIBLE);
		cameraView.setVisibility(View.GONE);
	}

	/**
	 * Returns to the live preview. capturing stays true until the controller signals the filter is
	 * ready, so touches remain blocked until then. The camera is reopened through switchCamera
	 * once the camera permission is granted, and the activity finishes if the camera cannot open.
	 */
	private void resetToPreview() {
		if(isFinishing()) return;
		loadingBar.setVisibility(View.GONE);
		cameraView.setVisibility(View.VISIBLE);
		cameraController.setFilter(
				new FilterReadyCallback() {
					@Override
					public void onReady() {
						capturing = false;
					}
				});
		bottomPanel.setVisibility(View.VISIBLE);
		beautyButton.setVisibility(View.VISIBLE);
		filterButton.setVisibility(View.VISIBLE);
		compositionButton.setVisibility(View.VISIBLE);
		gestureView.setVisibility(View.VISIBLE);
		toolbar.setVisibility(View.VISIBLE);
		resultContainer.setVisibility(View.GONE);
		resultImage.setImageDrawable(null);
		captureButton.setClickable(true);
		getPermissionHelper()
				.requestPermission(
						new PermissionRequest(Manifest.permission.CAMERA) {
							@Override
							protected void onGranted() {
								cameraController.switchCamera();
								if (!cameraController.isOpened()) finish();
							}

							@Override
							protected void onDenied() {
								finish();
							}
						});
	}

	/**
	 * Builds the chain used for the saved photo. Its ColorFilter copies the beauty filter's
	 * parameters, which requires beautyFilter to exist; initCamera creates it. The material filter
	 * gets filterStrength, and a new vignette filter copies the current gamma and the beauty mask.
	 */
	public FilterGroup buildFilterChain(GPUImageFilter result) {
		FilterGroup filterGroup = new FilterGroup();
		ColorFilter colorFilter = new ColorFilter();
		colorFilter.setParams(beautyFilter.getParams());
		filterGroup.addFilter(colorFilter);
		if (result != null) {
			if (result instanceof StrengthFilter) {
				((StrengthFilter) result).setStrength(filterStrength);
			} else if (result instanceof IntensityFilter) {
				((IntensityFilter) result).setIntensity(filterStrength);
			}
			filterGroup.addFilter(result);
		}
		VignetteGammaFilter vmf = new VignetteGammaFilter();
		applyStrength(vmf);
		if (beautyOn) vmf.setMaskProgress(1f);
		filterGroup.addFilter(vmf);
		return filterGroup;
	}

	private void showToolbar() {
		toolbar.setVisibility(View.VISIBLE);
		adjustSeekBar.setVisibility(View.VISIBLE);
		// A transparent top bar lets the preview show through while no composition panel is open.
		topBarBackground.setBackgroundColor(Color.parseColor("#00000000"));
	}

	private void hideToolbar() {
		toolbar.setVisibility(View.INVISIBLE);
		adjustSeekBar.setVisibility(View.INVISIBLE);
		// Darkens the top bar with alpha 0xb2, about 70% opaque, while the composition panel
		// covers the screen.
		topBarBackground.setBackgroundColor(Color.parseColor("#b2000000"));
	}

	/**
	 * Cancels the previous number's animation so each tick starts from full size and full opacity.
	 * It then shrinks the number to half size and 0.3 alpha over 950ms, just under the one-second
	 * tick.
	 */
	private void showCountdown(final int timeLeftSeconds) {
		countdownText.setText("" + timeLeftSeconds);
		try {
			countdownText.animate().cancel();
		} catch(Exception e){
			e.printStackTrace();
		}
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						countdownText.setVisibility(View.VISIBLE);
						countdownText.setScaleX(1);
						countdownText.setScaleY(1);
						countdownText.setAlpha(1f);
						countdownText
								.animate()
								.setInterpolator(new DecelerateInterpolator(2f))
								.setListener(
										new Animator.AnimatorListener() {
											@Override
											public void onAnimationStart(Animator animation) {

											}

											@Override
											public void onAnimationEnd(Animator animation) {
												countdownText.setVisibility(View.GONE);
											}

											@Override
											public void onAnimationCancel(Animator animation) {

											}

											@Override
											public void onAnimationRepeat(Animator animation) {

											}
										})
								.alpha(0.3f)
								.setDuration(950)
								.scaleX(.5f)
								.scaleY(.5f)
								.start();
					}
				});
	}

	/**
	 * Flips between cameras after the camera permission check, and finishes if the new camera
	 * fails to open. The flash button is re-marked because the controller's flash state may change
	 * with the camera.
	 */
	private void switchCamera() {
		getPermissionHelper()
				.requestPermission(
						new PermissionRequest(Manifest.permission.CAMERA) {
							@Override
							protected void onGranted() {
								cameraController.flipCamera(cameraView);
								if (!cameraController.isOpened())
									finish();
								else
									setViewSelected(flashButton, flashOn);
							}

							@Override
							protected void onDenied() {
								finish();
							}
						});
	}

	/**
	 * Expects the child views i2 and i8 inside parent. An iconId of -1 keeps the current icon, and
	 * a null label hides the text, as for the ratio buttons.
	 */
	private void setIconAndLabel(View parent, int iconId, String label) {
		ImageView icon = (ImageView) parent.findViewById(R.id.i2);
		TextView text = (TextView) parent.findViewById(R.id.i8);
		if (iconId != -1) icon.setImageResource(iconId);
		if (label != null) {
			text.setText(label);
		} else {
			text.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes the option panels first. Calling it again while the beauty panel is open closes the
	 * panel instead. It hides the filter strength bar, sizes the bottom panel, grows the tools
	 * area and puts the slider fragment into bp.
	 */
	public void showBeautyPanel() {
		optionPanel.setVisibility(View.GONE);
		moreOptionsPanel.setVisibility(View.GONE);
		if (panelMode == 1) {
			hidePanel();
			return;
		}
		inFragmentMode = true;
		if(beautyFragment == null){
			beautyFragment = new PopSeekBarFragment();
		}
		setViewSelected(beautyButton, true);
		setViewSelected(filterButton, false);
		setViewSelected(compositionButton, false);
		strengthSeekBar.setVisibility(View.GONE);
		bottomPanel.setVisibility(View.VISIBLE);
		findViewCompat(R.id.bq).setVisibility(View.GONE);
		panelMode = 1;
		currentFragment = beautyFragment;
		topBarBackground.setBackgroundColor(Color.parseColor("#00000000"));
		bottomPanel.setBackgroundColor(Color.parseColor("#00000000"));
		ViewGroup.LayoutParams layoutParams = bottomPanel.getLayoutParams();
		layoutParams.height = beautyPanelHeight;
		bottomPanel.setLayoutParams(layoutParams);
		animatePanelHeight(fullPanelHeight);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.bp, beautyFragment)
				.commitAllowingStateLoss();
	}

	/**
	 * The strength bar is shown only once a material is selected.
	 */
	public void showFilterPanel() {
		optionPanel.setVisibility(View.GONE);
		moreOptionsPanel.setVisibility(View.GONE);
		if (panelMode == 2) {
			hidePanel();
			return;
		}
		inFragmentMode = true;
		if(filterFragment == null){
			filterFragment = FilterListFragment.newInstance();
		}
		panelMode = 2;
		setViewSelected(filterButton, true);
		setViewSelected(beautyButton, false);
		setViewSelected(compositionButton, false);
		bottomPanel.setVisibility(View.VISIBLE);
		strengthSeekBar.setVisibility(selectedMaterial == null ? View.GONE : View.VISIBLE);
		findViewCompat(R.id.bq).setVisibility(View.GONE);
		currentFragment = filterFragment;
		topBarBackground.setBackgroundColor(Color.parseColor("#00000000"));
		ViewGroup.LayoutParams layoutParams = bottomPanel.getLayoutParams();
		layoutParams.height = filterPanelHeight;
		bottomPanel.setLayoutParams(layoutParams);
		animatePanelHeight(fullPanelHeight);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.bp, filterFragment)
				.commitAllowingStateLoss();
	}

	/**
	 * Unlike the other panels, this one uses the bq container at full height. It hides the toolbar
	 * and the bottom panel, and hidePanel shows the toolbar again.
	 */
	public void showCompositionPanel() {
		optionPanel.setVisibility(View.GONE);
		moreOptionsPanel.setVisibility(View.GONE);
		if (panelMode == 3) {
			hidePanel();
			return;
		}
		inFragmentMode = true;
		if(compositionFragment == null){
			compositionFragment = PoseSelectFragment.newInstance();
			compositionFragment.setListener(this);
		}
		panelMode = 3;
		hideToolbar();
		setViewSelected(compositionButton, true);
		setViewSelected(filterButton, false);
		setViewSelected(beautyButton, false);
		bottomPanel.setVisibility(View.GONE);
		findViewCompat(R.id.bq).setVisibility(View.VISIBLE);
		currentFragment = compositionFragment;
		ViewGroup.LayoutParams layoutParams = bottomPanel.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		bottomPanel.setLayoutParams(layoutParams);
		animatePanelHeight(fullPanelHeight);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.bq, compositionFragment)
				.commitAllowingStateLoss();
	}

	/**
	 * Resets all panel state, detaches currentFragment and animates the tools area from its
	 * current height down to collapsedHeight over animDuration.
	 */
	public void hidePanel() {
		inFragmentMode = false;
		panelMode = 0;
		strengthSeekBar.setVisibility(View.GONE);
		setViewSelected(beautyButton, false);
		setViewSelected(filterButton, false);
		setViewSelected(compositionButton, false);
		showToolbar();
		ViewGroup.LayoutParams layoutParams = bottomPanel.getLayoutParams();
		layoutParams.height = filterPanelHeight;
		bottomPanel.setLayoutParams(layoutParams);
		getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
		currentFragment = null;
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(
				(float) toolsContainer.getHeight(),
				collapsedHeight);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (float) animation.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = toolsContainer.getLayoutParams();
				layoutParams.height = (int) val;
				toolsContainer.setLayoutParams(layoutParams);
			}
		});
		valueAnimator.setDuration(animDuration).start();
	}

	@Override
	public float getProgress() {
		// Starting position for the beauty slider, so it reopens where it was left.
		return defaultStrength;
	}

	/**
	 * Opens the editor on the saved photo. It reads only the image bounds, and swaps them when the
	 * EXIF rotation is 90 or 270; for example, 4000x3000 rotated 90 becomes 3000x4000. Nothing
	 * happens if no file has been saved yet.
	 */
	@Override
	public void onFlashClicked() {
		getAnalytics().logEvent("camera_useedit");
		if (resultImage != null && resultFile != null && resultFile.exists()) {
			long time = System.currentTimeMillis();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(resultFile.getPath(), options);
			int width = options.outWidth;
			int height = options.outHeight;
			if (ImageUtils.getExifRotation(resultFile.getPath()) % 180 != 0) {
				int swap = width;
				width = height;
				height = swap;
			}
			ImageEntity entity = new ImageEntity(null, resultFile.getPath(), "photo_camera.jpg", time, time, "", 0, width, height, resultFile.getParent());
			final String path = entity.getFile().getPath();
			if (TextUtils.isEmpty(path)) {
				resetToPreview();
			} else {
				MainActivity.startForFile(this, path);
			}
		}
	}

	public boolean isCapturing() {
		return capturing;
	}

	@Override
	public void onModeClicked() {
		getAnalytics().logEvent("camera_save");
		// Copies the saved photo into the album on an IO thread, then on the main thread sets a
		// "result_path" result, scans the new file and shows a toast. Every path that reaches
		// onNext returns to the preview.
		getPermissionHelper().requestPermission(new PermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE) {
			@Override
			protected void onGranted() {
				if (resultFile == null) {
					resetToPreview();
				} else if(resultImage == null || resultImage.getWidth() == 0 || resultImage.getHeight() == 0){
					resetToPreview();
				}else {
					Observable.just(resultFile.getPath())
							.subscribeOn(Schedulers.io())
							.map(new Func1<String, Uri>() {
								@Override
								public Uri call(String path) {
									return FileUtils.getInstance().saveImageToAlbum(path);
								}
							})
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Subscriber<Uri>() {
								@Override
								public void onNext(Uri uri) {
									if(uri != null){
										Intent intent = new Intent();
										intent.putExtra("result_path", uri.getPath());
										setResult(RESULT_OK, intent);
									}
									if (uri == null || TextUtils.isEmpty(uri.getPath())) {
										resetToPreview();
									} else {
										MediaScanHelper.scanFile(PotoCameraActivity.this, new File(uri.getPath()));
										showToast(ResUtil.getString(R.string.b4) + ":" + uri.getPath());
										resetToPreview();
									}
								}

								@Override
								public void onCompleted() {

								}

								@Override
								public void onError(Throwable e) {
									// On error, the stack trace is printed only in debug builds,
									// and the result screen stays open.
									if (ManlyApplication.isDebug()) e.printStackTrace();
								}

							});
				}
			}

			@Override
			protected void onDenied() {
			}
		});
	}

	/**
	 * Does the same album copy as onModeClicked, but finishes the activity instead of returning to
	 * the preview. It needs resultFile to have been set by onPictureSaved.
	 */
	@Override
	public void onComplete() {
		Observable.just(resultFile.getPath())
				.subscribeOn(Schedulers.io())
				.map(new Func1<String, Uri>() {
					@Override
					public Uri call(String path) {
						return FileUtils.getInstance().saveImageToAlbum(path);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Uri>() {
					@Override
					public void onNext(Uri uri) {
						if(uri != null){
							Intent intent = new Intent();
							intent.putExtra("result_path", uri.getPath());
							setResult(RESULT_OK, intent);
						}
						finish();
					}

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						if (ManlyApplication.isDebug())
							e.printStackTrace();
					}
				});
	}

	@Override
	public void onSliderMoved(float percent) {
		// The beauty strength changes the preview at once, and it is also copied into captures
		// through buildFilterChain.
		defaultStrength = percent;
		getBeautyFilter().setParams(defaultStrength);
	}

	@Override
	public void onFilterSelected(FilterMaterialsInfoEntity material, File thumbFile, float strengthDefault, boolean fromUser) {
		// Strength goes back to 1 whenever the material changes or is cleared. Reselecting the
		// same material keeps the strength the user set.
		if(selectedMaterial == null || material == null || !selectedMaterial.equals(material)){
			filterStrength = 1f;
			if(strengthSeekBar != null){
				strengthSeekBar.setProgress((int) (filterStrength * strengthSeekBar.getMax()));
			}
		}
		selectedMaterial = material;
		if(strengthSeekBar != null){
			// The bar shows with the filter panel only: the closed tools area has no room for it.
			if(selectedMaterial == null || panelMode != 2){
				strengthSeekBar.setVisibility(View.GONE);
			} else {
				strengthSeekBar.setVisibility(View.VISIBLE);
			}
			// The beauty panel and the strength bar never show together.
			if (beautyFragment != null && beautyFragment.isAdded()) {
				strengthSeekBar.setVisibility(View.GONE);
			}
		}
		// The filter is built off the main thread, and setFilter applies it when it is ready.
		AsyncLoader.LoadRequest<FilterMaterialsInfoEntity, GPUImageFilter> request = new AsyncLoader.LoadRequest<>();
		request.input = selectedMaterial;
		request.loader = new AsyncLoader.Loader<FilterMaterialsInfoEntity, GPUImageFilter>() {
			@Override
			public GPUImageFilter load(FilterMaterialsInfoEntity input) {
				return FilterLoader.createFilter(input == null ? null : input.getFilterEntity());
			}

			@Override
			public void onResult(GPUImageFilter result) {
				setFilter(result, filterStrength);
			}
		};
		materialLoader.submit(request);
	}

	private void setFilter(GPUImageFilter fi, float strength) {
		currentFilter = fi;
		// Setting the progress fires the bar's listener. The explicit setFilterStrength call below
		// also covers the case where the progress value does not change.
		strengthSeekBar.setProgress((int) (strengthSeekBar.getMax() * strength));
		setFilterStrength(strength);
		applyFilterChain();
	}
	/**
	 * Pushes the strength to whichever interface the current filter supports; other filter types
	 * ignore it.
	 */
	private void setFilterStrength(@FloatRange(from = 0, to = 1) float strength){
		filterStrength = strength;
		if(currentFilter != null){
			if (currentFilter instanceof StrengthFilter) {
				((StrengthFilter) currentFilter).setStrength(strength);
			} else if (currentFilter instanceof IntensityFilter) {
				((IntensityFilter) currentFilter).setIntensity(strength);
			}
		}
	}

	@Override
	public void onCancel() {
		resetToPreview();
	}

	@Override
	public void onSelectionCleared() {
		// Clearing goes through the same path as a selection, with a null material; that resets
		// the strength to 1 and removes the material filter.
		onFilterSelected(null, null, 1.0f, true);
	}

	/**
	 * Marks exactly one of the four ratio buttons as selected; any other view changes nothing.
	 */
	public void setSizeSelectStatue(View view){
		if(view == normalRatioView){
			setViewSelected(normalRatioView, true);
			setViewSelected(squareRatioView, false);
			setViewSelected(wideRatioView, false);
			setViewSelected(portraitRatioView, false);
		} else if(view == squareRatioView){
			setViewSelected(normalRatioView, false);
			setViewSelected(squareRatioView, true);
			setViewSelected(wideRatioView, false);
			setViewSelected(portraitRatioView, false);
		} else if(view == wideRatioView){
			setViewSelected(normalRatioView, false);
			setViewSelected(squareRatioView, false);
			setViewSelected(wideRatioView, true);
			setViewSelected(portraitRatioView, false);
		} else if(view == portraitRatioView){
			setViewSelected(normalRatioView, false);
			setViewSelected(squareRatioView, false);
			setViewSelected(wideRatioView, false);
			setViewSelected(portraitRatioView, true);
		}
	}


	@Override
	public void onBackPressed() {
		// Back first closes an open panel; only with no panel open does it leave the screen.
		if (inFragmentMode) {
			hidePanel();
		} else {
			finish();
		}
	}

	/**
	 * Swipe 0 selects the next filter, 1 the previous one, and 2 switches the camera; other values
	 * are ignored. Filter swipes rely on filterFragment, which the start-up panel toggle in
	 * initViews creates.
	 */
	private void onBottomTabSelected(int direction) {
		switch (direction) {
			case 0:
				if(filterFragment != null){
					FilterMaterialsInfoEntity material = filterFragment.selectNext();
					onFilterSelected(material, null, 1.0f, true);
				}
				break;
			case 1:
				if(filterFragment != null){
					FilterMaterialsInfoEntity material = filterFragment.selectPrevious();
					onFilterSelected(material, null, 1.0f, true);
				}
				break;
			case 2:
				switchCamera();
				break;
		}
	}

	/**
	 * Starts from the current height, so an animation that was interrupted continues smoothly.
	 */
	private void animatePanelHeight(float height) {
		ValueAnimator valueAnimator = ValueAnimator.ofFloat((float) toolsContainer.getHeight(), height);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float val = (float) animation.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = toolsContainer.getLayoutParams();
				layoutParams.height = (int) val;
				toolsContainer.setLayoutParams(layoutParams);
			}
		});
		valueAnimator.setDuration(animDuration).start();
	}

	@Override
	public FilterCache getBitmapProvider() {
		return bitmapProvider;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While a capture or its result is on screen the camera stays closed; otherwise it is
		// reopened because onPause closed it.
		if (!isCapturing()) {
			getPermissionHelper()
					.requestPermission(
							new PermissionRequest(Manifest.permission.CAMERA) {
								@Override
								protected void onGranted() {
									cameraController.switchCamera();
									if (!cameraController.isOpened()) finish();
								}

								@Override
								protected void onDenied() {
									finish();
								}
							});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The result screen takes touches once saving is done, even while capturing is still true;
		// otherwise every touch is dropped during a capture.
		if(resultContainer.isShown() && !loadingBar.isShown()){
			return super.dispatchTouchEvent(ev);
		}
		if(capturing){
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the result screen returns to the preview rather than finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && resultContainer.isShown()) {
			resetToPreview();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		Log.d("distoried", "aaa");
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if(resultImage != null){
			resultImage.setImageBitmap(null);
		}
		// Nulling the controller lets the late photo callbacks in savePhoto and showResult detect
		// the release and return.
		if (cameraController != null) {
			cameraController.release();
			cameraController = null;
		}
		TempFileManager.getInstance().clearTempImageFile(ManlyApplication.getAppContext());
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Frees the camera whenever the screen leaves the foreground; onResume opens it again.
		cameraController.close();
		super.onPause();
	}
	@Override
	public void finish() {
		super.finish();
		// Uses the custom exit animation only when the screen was opened from HomeActivity.
		if(fromHomeActivity){
			overridePendingTransition(R.anim.a_, R.anim.aa);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent() != null){
			// Read before initViews, because the home button's listener depends on it.
			fromHomeActivity = getIntent().getBooleanExtra("from_home_activity", false);
		}
		setupWindow();
		initViews();
		initCamera();
	}

	public void onCaptureClick() {
		if(capturing){
			return;
		}
		startCapture();
	}

	/**
	 * Closes the composition panel and shows the chosen pose as an overlay, which a tap on the
	 * overlay or on any tool button hides.
	 */
	@Override
	public void onPoseLoaded(Bitmap bmp) {
		setSignStatus(null);
		hidePanel();
		tipImage.setVisibility(View.VISIBLE);
		tipImage.setImageBitmap(bmp);
	}
	/**
	 * Searches the public DCIM folder for a .jpg and shows it at full size as the home button's
	 * thumbnail. It falls back to a fixed drawable when none is found.
	 */
	public void loadLatestPhoto(ImageView img2){
		String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
		Log.e("msc", "path = " + dir);
		File curFile = new File(dir);
		File mFirstJpgFile = findFirstJpg(curFile.listFiles());
		if(mFirstJpgFile != null){
			try (FileInputStream in = new FileInputStream(mFirstJpgFile)) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if(bitmap != null){
					img2.setImageBitmap(bitmap);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			img2.setImageResource(R.drawable.kq);
		}
	}
	/**
	 * Holds the search result across recursive calls; once set, later calls return it without
	 * replacing it.
	 */
	private File firstJpgFile = null;
	/**
	 * Depth-first search that stops scanning a folder at its first name ending in ".jpg", with a
	 * case-sensitive match. The order in which listFiles returns entries is not specified, so
	 * which photo is found depends on the file system.
	 */
	private File findFirstJpg(File[] files) {
		if(files !=null && files.length > 0){
			for(File file :files){
				Log.e("msc", "pic path = " + file.getAbsolutePath());
				if(file.isDirectory()){
					if(file.listFiles()!= null){
						findFirstJpg(file.listFiles());
					}
				} else {
					String fileName = file.getAbsolutePath();
					if (fileName.endsWith(".jpg")) {
						if(firstJpgFile == null){
							firstJpgFile = file;
						}
						break;
					}
				}
			}
		}
		return  firstJpgFile;
	}
}
