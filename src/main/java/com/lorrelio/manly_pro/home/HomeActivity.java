/*
 * Home screen that combines a server-fed banner carousel, a photo grid with a folder picker and a
 * camera entry point, and sends one photo path to the editor. onCreate wires up the views and ends
 * by showing the grid fragment, which is where the gallery controller is created; onResume and the
 * folder view's open callback both use that controller. A camera shot comes back through
 * onActivityResult and a grid pick through onSelectionChanged, and both end in openEditor. The
 * request code and camera output URI survive recreation, and needsRefresh holds a pending grid
 * refresh until the next onResume.
 */
package com.lorrelio.manly_pro.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.camera.PotoCameraActivity;
import com.lorrelio.manly_pro.common.EmptyHolder;
import com.lorrelio.manly_pro.common.FileUtils;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.common.ScreenUtils;
import com.lorrelio.manly_pro.entity.HomeBannerEntity;
import com.lorrelio.manly_pro.gallery.BucketListener;
import com.lorrelio.manly_pro.gallery.BucketManager;
import com.lorrelio.manly_pro.gallery.FolderAdapter;
import com.lorrelio.manly_pro.gallery.GalleryController;
import com.lorrelio.manly_pro.gallery.ImageGridFragment;
import com.lorrelio.manly_pro.gallery.SelectionHost;
import com.lorrelio.manly_pro.gallery.SelectionManager;
import com.lorrelio.manly_pro.gallery.SelectionManagerFactory;
import com.lorrelio.manly_pro.main.activity.MainActivity;
import com.lorrelio.manly_pro.setting.SettingActivity;
import com.lorrelio.manly_pro.store.StoreActivity;
import com.lorrelio.manly_pro.utils.analytic.AnalyticActivity;
import com.lorrelio.manly_pro.utils.apimanager.HttpResponse;
import com.lorrelio.manly_pro.utils.apimanager.RESTfulFactory;
import com.lorrelio.manly_pro.utils.data_service.DataService;
import com.lorrelio.manly_pro.widget.BucketView;
import com.lorrelio.manly_pro.widget.CycleViewPager;
import com.lorrelio.manly_pro.widget.HomeIndicatorView;

import java.io.File;
import java.util.List;
import java.util.Random;

import pub.devrel.easypermissions.EasyPermissions;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the click handler for its own buttons, as the BucketListener that receives folder
 * lists, and as the SelectionHost that exposes the gallery controller and receives picks.
 */
public class HomeActivity extends AnalyticActivity implements View.OnClickListener, BucketListener, SelectionHost {
    private ImageView settingsButton;
    private View moreButton;
    private CycleViewPager bannerPager;
    private ImageGridFragment galleryFragment;
    private RecyclerView bucketList;
    private ImageView cameraButton;
    private ImageView backButton;
    private BucketView bucketView;
    private View storeButton;
    private ImageView menuIcon;
    /**
     * Computed once per instance from the screen width; onCreate applies it as the banner pager's
     * height.
     */
    private final int bannerHeight = (int) (ScreenUtils.getScreenWidth() * 1.2266667f);
    /**
     * Drawn in 0 to 9999 and kept across recreation. onActivityResult accepts only this
     * code.
     */
    private int requestCode = new Random().nextInt(10000);
    /**
     * True while the folder list is shown, so onBackPressed closes the list instead of leaving the
     * screen.
     */
    private boolean galleryOpen = false;
    /**
     * Set after recreation or an image-update event; the next onResume refreshes the grid once and
     * then clears it.
     */
    private boolean needsRefresh = false;
    /**
     * Location where the camera screen is asked to write its photo; read when the result carries
     * no path.
     */
    private Uri cameraOutputUri;
    /**
     * Kept so that a new banner request or onDestroy can cancel the request in flight.
     */
    private Subscription bannerSubscription;
    /**
     * Requested together in openCamera under request code 123.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Stays null until showGalleryFragment first runs at the end of onCreate.
     */
    public GalleryController galleryHelper;
    /**
     * Built on the first onBucketChanged and reused after that.
     */
    private FolderAdapter bucketAdapter;
    /**
     * Passed to the editor with every photo; replaced by the start_type extra when one is present.
     */
    private int startType = 5588;

    /**
     * Each known banner type logs a matching analytics event. Any type, known or not, then opens
     * the store with that type as the type extra. A null item is ignored.
     */
    private CycleViewPager.ItemClickListener bannerClickListener = new CycleViewPager.ItemClickListener() {
        @Override
        public void onItemClick(HomeBannerEntity data, int position, View view) {
            if (data != null) {

                if ("abs".equals(data.getType())) {
                    getAnalytics().logEvent("home_banner_abs");
                } else if ("chest".equals(data.getType())) {
                    getAnalytics().logEvent("home_banner_chest");
                } else if ("beard".equals(data.getType())) {
                    getAnalytics().logEvent("home_banner_beard");
                } else if ("hair".equals(data.getType())) {
                    getAnalytics().logEvent("home_banner_hair");
                } else if ("accessories".equals(data.getType())) {
                    getAnalytics().logEvent("home_banner_accessories");
                } else if ("tattoo".equals(data.getType())) {
                    getAnalytics().logEvent("home_banner_tattoo");
                }

                Intent intent = new Intent(HomeActivity.this, StoreActivity.class);
                intent.putExtra("type", data.getType());
                startActivity(intent);
            }
        }
    };

    /**
     * Ignores a null or empty path; otherwise opens the editor with the current startType.
     */
    private void openEditor(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) return;
        MainActivity.startWithType(this, imagePath, startType);
    }

    private boolean hasPermissions() {
        return EasyPermissions.hasPermissions(this, REQUIRED_PERMISSIONS);
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            getIntent().getBooleanExtra("scroll_top", false);
            startType = getIntent().getIntExtra("start_type", 5588);
        }
    }

    private void setBannerDelay() {
        bannerPager.setDelay(4000);
    }

    private void loadBanners() {
        // Cancels any earlier request so an older response cannot overwrite newer data.
        if (bannerSubscription != null) bannerSubscription.unsubscribe();
        // The request runs on the I/O scheduler and its results arrive on the main thread, so
        // onNext can touch the pager directly.
        bannerSubscription = RESTfulFactory.getInstance().create(DataService.class)
                .getHomeBannerList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResponse<List<HomeBannerEntity>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure only shows a toast. The pager keeps no data, so the next
                        // onResume requests the banners again.
                        postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("check network!");
                            }
                        });
                    }

                    @Override
                    public void onNext(HttpResponse<List<HomeBannerEntity>> response) {
                        // Replaces the pager's items with the response list and binds taps to
                        // bannerClickListener.
                        bannerPager.setData(response.getData(), bannerClickListener);
                    }
                });
    }

    /**
     * Each launch creates a new output URI and keeps it in cameraOutputUri, so onActivityResult
     * can still find the photo when the camera screen returns no path.
     */
    private void launchCamera() {
        Intent intent = new Intent(this, PotoCameraActivity.class);
        cameraOutputUri = FileUtils.createCameraImageUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
        startActivityForResult(intent, requestCode);
    }

    /**
     * If all three permissions are granted, the camera opens at once. Otherwise the system prompt
     * is shown with request code 123, and onPermissionsGranted continues the launch.
     */
    public void openCamera() {
        if (hasPermissions()) {
            launchCamera();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.hk), 123, REQUIRED_PERMISSIONS);
        }
    }

    /**
     * Shows the back and camera buttons again, closes the bucket view and plays the hide
     * animation. The list is set to GONE only when the animation ends, so it stays visible while
     * the animation plays.
     */
    public void closeGallery() {
        galleryOpen = false;
        backButton.setVisibility(View.VISIBLE);
        cameraButton.setVisibility(View.VISIBLE);
        bucketView.close();

        Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.a3);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bucketList.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        bucketList.startAnimation(hideAnimation);
    }

    /**
     * Sets the title at once but refreshes the grid 300 ms later. In onFolderSelected,
     * closeGallery runs right after this call, so the refresh comes after the close has started.
     * The fragment is checked again because the runnable runs later.
     */
    public void refreshGallery(String folderName) {
        bucketView.setTitle(folderName);
        postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (galleryFragment != null) {
                    galleryFragment.refresh();
                }
            }
        }, 300);
    }

    /**
     * Hides the back and camera buttons with INVISIBLE, so they keep their layout space, then
     * shows the folder list and plays its enter animation.
     */
    public void openGallery() {
        galleryOpen = true;
        backButton.setVisibility(View.INVISIBLE);
        cameraButton.setVisibility(View.INVISIBLE);
        bucketList.setVisibility(View.VISIBLE);

        Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.a2);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bucketList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bucketList.startAnimation(hideAnimation);
    }

    /**
     * Creates the selection-mode grid fragment and the controller only on the first call. Every
     * call puts the fragment into the container again. commitAllowingStateLoss lets the commit go
     * through even after state has been saved, but that change may be lost if the activity is
     * restored.
     */
    public void showGalleryFragment() {
        if (galleryFragment == null) {
            galleryFragment = new ImageGridFragment();
            galleryFragment.setSelectionMode(true);
            // An existing controller only has this activity set as its listener again. Otherwise a
            // new controller is built over a selection manager from SelectionManagerFactory.
            if (galleryHelper != null) {
                galleryHelper.setListener(this);
            } else {
                SelectionManager manager = SelectionManagerFactory.create(this);
                galleryHelper = new GalleryController(this, this, manager);
            }
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.g5, galleryFragment).commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);

        // Other request codes and cancelled results are ignored.
        if (request == requestCode && result == Activity.RESULT_OK) {
            File imageFile = null;
            // A non-empty result_path extra takes priority; otherwise the photo is looked for at
            // the camera output URI. The editor opens only if that file exists, so an empty
            // result_path with no saved URI opens nothing.
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("result_path"))) {
                imageFile = new File(data.getStringExtra("result_path"));
            } else if (cameraOutputUri != null) {
                imageFile = new File(cameraOutputUri.getPath());
            }

            if (imageFile != null && imageFile.exists()) openEditor(imageFile.getPath());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder list and leaves the screen only when the list is
        // already closed.
        if (galleryOpen) {
            galleryOpen = false;
            closeGallery();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gi: // settings
                Intent settingsIntent = new Intent(this, SettingActivity.class);
                startActivity(settingsIntent);
                break;
            // Logs home_store, then starts the camera screen without asking for a result, so its
            // photo does not come back through onActivityResult.
            case R.id.gj:
                getAnalytics().logEvent("home_store");
                Intent t = new Intent(this, PotoCameraActivity.class);
                startActivity(t);

                break;
            case R.id.hf: // open camera
                openCamera();
                break;
            case R.id.ie:
                startActivity(new Intent(this, StoreActivity.class));
                break;
            case R.id.hg:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);
        readIntentExtras();

        bannerPager = findViewById(R.id.dj);
        ViewGroup.LayoutParams params = bannerPager.getLayoutParams();
        params.height = bannerHeight;
        bannerPager.setLayoutParams(params);
        bannerPager.setIndicatorView((HomeIndicatorView) findViewById(R.id.home_indicator));

        bucketList = findViewCompat(R.id.g4);
        bucketList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        bucketView = findViewCompat(R.id.g3);
        bucketView.getTitleView().setTextColor(Color.BLACK);
        bucketView.setRotateIconColor(Color.BLACK);
        bucketView.setOnBucketClickListener(new BucketView.OnBucketClickListener() {
            @Override
            public void onClose() {
                closeGallery();
            }

            @Override
            public void onOpen() {
                // Stops grid scrolling before asking the controller to refresh.
                if (galleryFragment != null) {
                    galleryFragment.stopScrolling();
                }
                getSelectionManager().refreshGallery();
            }
        });

        backButton = findViewCompat(R.id.hg);
        cameraButton = findViewCompat(R.id.hf);
        findViewCompat(R.id.ig);
        storeButton = findViewCompat(R.id.ie);
        settingsButton = findViewCompat(R.id.gi);
        menuIcon = findViewCompat(R.id.hc);
        menuIcon.setColorFilter(Color.parseColor("#bababa"));
        moreButton = findViewCompat(R.id.gj);

        findViewById(R.id.dj);
        settingsButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        storeButton.setOnClickListener(this);

        // The first banner request starts here; onResume repeats it only while the pager is still
        // empty.
        loadBanners();
        setBannerDelay();

        showGalleryFragment();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the carousel while the screen is hidden; onResume starts it again.
        if (bannerPager != null) bannerPager.pause();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending banner request so that no callback reaches this activity's views after
        // it is destroyed.
        if (bannerSubscription != null) bannerSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the request code and camera URI lets a photo taken while this activity was
        // destroyed still be matched and found after recreation.
        outState.putInt("request_code", requestCode);
        outState.putParcelable("camera_output_uri", cameraOutputUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If the key is missing, the random code drawn for this new instance is kept.
        requestCode = savedInstanceState.getInt("request_code", requestCode);
        cameraOutputUri = savedInstanceState.getParcelable("camera_output_uri");
        // The grid gets one refresh on the next onResume.
        needsRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerPager != null) {
            // A null or empty banner list, for example after a failed request, triggers a new
            // fetch.
            if (bannerPager.getData() == null || bannerPager.getData().size() == 0) {
                loadBanners();
            }
            bannerPager.resume();
        }
        onSelectionChanged(false, null, null);
        int imageCount = 0;
        // Any failure while reading the selected-image count leaves it at 0; the stack trace is
        // printed only in debug builds.
        try {
            imageCount = getSelectionManager().getFolderSource().getSelectedImages().size();
        } catch (Exception e) {
            if (ManlyApplication.isDebug()) e.printStackTrace();
        }

        onCountChanged(imageCount);

        // When the bucket manager holds no images, the media update service is started.
        if (getSelectionManager().getBucketManager().getImages().size() == 0) {
            MediaUpdateService.start(activity, true);
        }

        // Refreshes only if the fragment is attached; otherwise the flag stays set for a later
        // resume.
        if (needsRefresh && galleryFragment != null && galleryFragment.isAdded()) {
            needsRefresh = false;
            galleryFragment.refresh();
        }
    }

    /**
     * Returns the controller built in showGalleryFragment.
     */
    @Override
    public GalleryController getSelectionManager() {
        return galleryHelper;
    }

    @Override
    public void onCountChanged(int count) {

    }

    /**
     * Otto event handler. It refreshes the grid now if the grid exists and also sets needsRefresh,
     * so the next onResume refreshes it again.
     */
    @com.squareup.otto.Subscribe
    public void updateImage(EmptyHolder holder) {
        if (galleryFragment != null) galleryFragment.refresh();
        needsRefresh = true;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        switch (requestCode) {
            // Launches the camera only if CAMERA is granted at this point; other request codes are
            // ignored.
            case 123:
                if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) launchCamera();
                break;
        }
    }

    @Override
    public void onBucketChanged(BucketManager bucketManager) {
        if (bucketAdapter == null) {
            bucketAdapter = new FolderAdapter(this,
                    new FolderAdapter.FolderSelectionListener() {

                        @Override
                        public void onFolderSelected(ImageBucket imageBucket) {
                            refreshGallery(imageBucket.getBucketName());
                            closeGallery();
                        }

                        @Override
                        public void onSelectionCleared() {
                            closeGallery();
                        }
                    },
                    new FolderAdapter.FolderViewBinder() {
                        @Override
                        public View createItemView(ViewGroup parent) {
                            return ResUtil.inflateLayoutDeprecated(R.layout.cr, parent, false);
                        }

                        @Override
                        public ImageView findThumbnailView(View convertView) {
                            return findViewInParent(convertView, R.id.gr);
                        }

                        @Override
                        public TextView findCountView(View convertView) {
                            return findViewInParent(convertView, R.id.qf);
                        }

                        @Override
                        public TextView findTitleView(View convertView) {
                            return findViewInParent(convertView, R.id.qe);
                        }
                    });
            bucketList.setAdapter(bucketAdapter);
        } else {
            bucketList.setAdapter(bucketAdapter);
            bucketAdapter.reloadFolders();
        }

        openGallery();
    }

    @Override
    public void onSelectionChanged(boolean add, View view, ImageEntity entity) {
        if (entity != null) {
            openEditor(entity.getFile().toString());
        }
    }

    /**
     * CLEAR_TOP finishes any activities above an existing HomeActivity in the task, so it comes to
     * the front. start_type sets the type later passed to the editor, and a fade replaces the
     * default transition.
     */
    public static void start(Activity parentActivity, int startType) {
        Intent intent = new Intent(parentActivity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("scroll_top", true);
        intent.putExtra("start_type", startType);
        parentActivity.startActivity(intent);
        parentActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
