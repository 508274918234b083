/*
 * Lets the user pick a photo from the device gallery or take a new one, and opens the chosen file
 * through MainActivity. onCreate restores the camera request code and output URI, attaches a
 * GridFragment in selection mode and wires the folder header. BucketListener callbacks fill a
 * folder list that slides in over the grid; picking a folder retitles the header, hides the list
 * and refreshes the grid after 300 ms. Taking a photo first requests permissions when CAMERA is
 * missing, then launches the camera for a result with a URI stored beforehand, and a successful
 * result scans that file into the media store and opens it. Back closes the folder list first when
 * it is open.
 */
package com.lorrelio.manly_pro.store;

import android.Manifest;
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
import com.lorrelio.manly_pro.camera.PotoCameraActivity;
import com.lorrelio.manly_pro.common.FileUtils;
import com.lorrelio.manly_pro.common.MediaScanner;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.gallery.BucketListener;
import com.lorrelio.manly_pro.gallery.BucketManager;
import com.lorrelio.manly_pro.gallery.FolderAdapter;
import com.lorrelio.manly_pro.gallery.GalleryController;
import com.lorrelio.manly_pro.gallery.GridFragment;
import com.lorrelio.manly_pro.gallery.SelectionHost;
import com.lorrelio.manly_pro.gallery.SelectionManager;
import com.lorrelio.manly_pro.gallery.SelectionManagerFactory;
import com.lorrelio.manly_pro.home.ImageBucket;
import com.lorrelio.manly_pro.home.ImageEntity;
import com.lorrelio.manly_pro.main.activity.MainActivity;
import com.lorrelio.manly_pro.utils.analytic.AnalyticActivity;
import com.lorrelio.manly_pro.widget.BucketView;

import java.io.File;
import java.util.Random;

import pub.devrel.easypermissions.EasyPermissions;

public class PhotoSelectActivity extends AnalyticActivity implements BucketListener,
        SelectionHost, View.OnClickListener {

    private static final String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Null until the camera is first launched; onActivityResult ignores results while it is null.
     */
    private Uri cameraUri;

    /**
     * Created once by ensureGalleryFragment and reused on later calls.
     */
    private GridFragment galleryFragment;
    /**
     * Built with a SelectionManagerFactory model when the fragment is first created;
     * getSelectionManager returns it.
     */
    private GalleryController galleryPresenter;
    private BucketView bucketView;
    /**
     * True while the folder list is shown; onBackPressed reads it to close the list instead of
     * leaving.
     */
    private boolean galleryOpen;
    private View closeButton;
    private RecyclerView recyclerView;
    /**
     * Created on the first onBucketChanged and reused afterwards.
     */
    private FolderAdapter bucketAdapter;
    /**
     * The request code is drawn at random once per instance and falls in 0 to 9999. It is kept in
     * the saved instance state, so a recreated activity still matches the result in
     * onActivityResult.
     */
    private int cameraRequestCode = new Random().nextInt(10000);

    private View cameraButton;


    /**
     * A null or empty path is ignored; otherwise the path is handed to MainActivity.startForFile.
     */
    private void openPreview(String path) {
        if (TextUtils.isEmpty(path)) return;
        MainActivity.startForFile(this, path);
    }

    private boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
    }

    /**
     * Starts PotoCameraActivity for a result under this instance's random request code.
     */
    private void launchCamera() {
        Intent intent = new Intent(this, PotoCameraActivity.class);

        // The URI is stored before the camera starts so onActivityResult can find the file the
        // camera wrote. It is also kept in the saved instance state for a recreated instance.
        cameraUri = FileUtils.createCameraImageUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, cameraRequestCode);
    }

    public void takePhoto() {
        if (hasCameraPermission()) {
            // Have permission, do the thing!
            launchCamera();
        } else {
            // This asks for every entry in the permissions array under request code 123, although
            // the check above looks only at CAMERA. The camera is launched once the result grants it.
            EasyPermissions.requestPermissions(this, getString(R.string.hk), 123, permissions);
        }
    }

    /**
     * The buttons come back at once, but the list is set GONE only when the exit animation ends,
     * so it stays visible while sliding out.
     */
    public void hideGallery() {
        galleryOpen = false;
        closeButton.setVisibility(View.VISIBLE);
        cameraButton.setVisibility(View.VISIBLE);
        bucketView.close();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.a3);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                recyclerView.setVisibility(View.GONE);

            }
        });
        recyclerView.startAnimation(animation);
    }

    /**
     * The title changes right away; the grid refresh is posted with a 300 ms delay and is skipped
     * if no fragment exists.
     */
    public void selectAlbum(String bucketName) {
        bucketView.setTitle(bucketName);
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
     * The close and camera buttons are hidden while the list is open; hideGallery restores them.
     */
    public void showGallery() {
        galleryOpen = true;
        closeButton.setVisibility(View.INVISIBLE);
        cameraButton.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.a2);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        recyclerView.startAnimation(animation);
    }

    /**
     * The first call creates the fragment and, if no controller exists yet, a GalleryController
     * with this activity as host. If a controller already exists, it only re-registers this
     * activity as its listener. Every call puts the same fragment into the container, and
     * commitAllowingStateLoss lets the commit run even after state has been saved.
     */
    public void ensureGalleryFragment() {
        if (galleryFragment == null) {
            galleryFragment = new GridFragment();
            galleryFragment.setSelectionMode(true);
            if (galleryPresenter != null) {
                galleryPresenter.setListener(this);
            } else {
                SelectionManager model = SelectionManagerFactory.create(this);
                galleryPresenter = new GalleryController(this, this, model);
            }
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.g5, galleryFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Acts only when the code matches, the result is RESULT_OK and a URI was stored. The URI's
     * path component is used as the file path for both the media scan and the preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == cameraRequestCode
                && resultCode == RESULT_OK
                && cameraUri != null) {
            MediaScanner.scanFile(this, new File(cameraUri.getPath()));
            openPreview(cameraUri.getPath());

        }
    }

    /**
     * 123 is the code used in takePhoto; only the CAMERA grant is checked before launching.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123 && hasCameraPermission()) {
            launchCamera();
        }
    }

    /**
     * Both values are saved so a recreated activity still matches the camera result and can find
     * the file it wrote.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("cameraRequestCode", cameraRequestCode);
        outState.putParcelable("cameraUri", cameraUri);
    }

    @Override
    public void onBackPressed() {
        if (galleryOpen) {
            galleryOpen = false;
            hideGallery();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * The view bound as cameraButton takes a photo; the one bound as closeButton finishes the
     * activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hf:
                takePhoto();
                break;
            case R.id.hg:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved code and URI are restored before anything can read them; the random default
        // stays if no code was saved.
        if (savedInstanceState != null) {
            cameraRequestCode = savedInstanceState.getInt("cameraRequestCode", cameraRequestCode);
            cameraUri = savedInstanceState.getParcelable("cameraUri");
        }
        setContentView(R.layout.a7);
        // Attached before the views are looked up; the fragment container is filled by id.
        ensureGalleryFragment();
        closeButton = findViewCompat(R.id.hg);
        cameraButton = findViewCompat(R.id.hf);
        recyclerView = (RecyclerView) findViewCompat(R.id.g4);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        bucketView = (BucketView) findViewCompat(R.id.g3);
        (bucketView.getTitleView()).setTextColor(Color.BLACK);
        bucketView.setRotateIconColor(Color.BLACK);
        // Closing the header hides the folder list; opening it stops the grid scrolling and asks
        // the controller to refresh the gallery.
        bucketView.setOnBucketClickListener(new BucketView.OnBucketClickListener() {
            @Override
            public void onClose() {
                hideGallery();
            }

            @Override
            public void onOpen() {
                if (galleryFragment != null) {
                    galleryFragment.stopScrolling();
                }
                getSelectionManager().refreshGallery();
            }
        });

        closeButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);

    }

    @Override
    public GalleryController getSelectionManager() {
        return galleryPresenter;
    }

    /**
     * The first call builds the adapter from a selection listener and a view binder. Later calls
     * reattach the existing adapter and reload its folders. Either way, the list is then shown.
     */
    @Override
    public void onBucketChanged(BucketManager bucketManager) {
        if (bucketAdapter == null) {
            FolderAdapter.FolderSelectionListener listener = new FolderAdapter.FolderSelectionListener() {
                @Override
                public void onFolderSelected(ImageBucket bucket) {
                    // Choosing a folder retitles the header and schedules the grid refresh before
                    // the list slides away.
                    selectAlbum(bucket.getBucketName());
                    hideGallery();
                }

                @Override
                public void onSelectionCleared() {
                    hideGallery();
                }
            };
            // Row views are inflated from one layout, and the thumbnail, count and title views are
            // looked up inside each row.
            FolderAdapter.FolderViewBinder viewBinder = new FolderAdapter.FolderViewBinder() {
                @Override
                public View createItemView(ViewGroup root) {
                    return ResUtil.inflate(R.layout.cr, root, false);
                }

                @Override
                public ImageView findThumbnailView(View root) {
                    return (ImageView) findViewInParent(root, R.id.gr);
                }

                @Override
                public TextView findCountView(View root) {
                    return (TextView) findViewInParent(root, R.id.qf);
                }

                @Override
                public TextView findTitleView(View root) {
                    return (TextView) findViewInParent(root, R.id.qe);
                }
            };
            bucketAdapter = new FolderAdapter(this, listener, viewBinder);
            recyclerView.setAdapter(bucketAdapter);
        } else {
            recyclerView.setAdapter(bucketAdapter);
            bucketAdapter.reloadFolders();
        }
        showGallery();
    }

    @Override
    public void onSelectionChanged(boolean fromClick, View view, ImageEntity item) {
        // A null item is ignored; any other item opens its file straight in the preview.
        if (item != null) {
            // open preview
            openPreview(item.getFile().toString());
        }
    }

    @Override
    public void onCountChanged(int count) {
    }

}
