package com.lorrelio.manly_pro.main.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.beltevo.slamtexture.render.DerImageIo;
import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.render.TransformHelper;
import cn.beltevo.slamtexture.waaaaahhh.event.AdjustToken;
import cn.beltevo.slamtexture.waaaaahhh.event.BaseMaskEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.BeardEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.BrushEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.CenterFocusProxy;
import cn.beltevo.slamtexture.waaaaahhh.event.CleanerEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.ClearMaskEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.ColorLensEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.ColorMaskEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.FaceLiteEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.FaceLiteLevel;
import cn.beltevo.slamtexture.waaaaahhh.event.FilterToken;
import cn.beltevo.slamtexture.waaaaahhh.event.FilteringEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.LineFocusProxy;
import cn.beltevo.slamtexture.waaaaahhh.event.MuscleEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.PouchEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.ReshapeEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.RCToken;
import cn.beltevo.slamtexture.waaaaahhh.event.StickerEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.StretchEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.TeethAutoEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoProxy;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;
import cn.beltevo.slamtexture.waaaaahhh.service.ImageSaver;
import cn.beltevo.slamtexture.waaaaahhh.service.WaaaaSavReceiver;

import com.alphatech.ManlyAndroid.R;
import com.caldalix.dlib.ESInpaintNode;
import com.lorrelio.debug.TouchView;
import com.lorrelio.manly_pro.callback.EditCallbacks;
import com.lorrelio.manly_pro.callback.FilterCallbacks;
import com.lorrelio.manly_pro.callback.FloatCallback;
import com.lorrelio.manly_pro.callback.FloatReceiver;
import com.lorrelio.manly_pro.callback.LayerCallbacks;
import com.lorrelio.manly_pro.callback.PlaybackCallbacks;
import com.lorrelio.manly_pro.callback.ShapeCallbacks;
import com.lorrelio.manly_pro.callback.SizeCallbacks;
import com.lorrelio.manly_pro.callback.ToolCallbacks;
import com.lorrelio.manly_pro.color.Palette;
import com.lorrelio.manly_pro.common.FaceDetector;
import com.lorrelio.manly_pro.common.FileUtils;
import com.lorrelio.manly_pro.common.GeometryUtils;
import com.lorrelio.manly_pro.common.MediaScanHelper;
import com.lorrelio.manly_pro.common.ChestItem;
import com.lorrelio.manly_pro.common.PrefUtil;
import com.lorrelio.manly_pro.common.RealmManager;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.entity.FaceDetEntity;
import com.lorrelio.manly_pro.main.fragment.BeautyCallback;
import com.lorrelio.manly_pro.main.fragment.BeautyFragment;
import com.lorrelio.manly_pro.main.fragment.AdjustFragment;
import com.lorrelio.manly_pro.main.fragment.BottomTabFragment;
import com.lorrelio.manly_pro.main.fragment.CardFragment;
import com.lorrelio.manly_pro.main.fragment.CropFragment;
import com.lorrelio.manly_pro.main.fragment.EditMenuFragment;
import com.lorrelio.manly_pro.main.fragment.EraserFragment;
import com.lorrelio.manly_pro.main.fragment.EraserListener;
import com.lorrelio.manly_pro.main.fragment.FaceEditFragment;
import com.lorrelio.manly_pro.main.fragment.FeatureButtonsFragment;
import com.lorrelio.manly_pro.main.fragment.ModeSelectFragment;
import com.lorrelio.manly_pro.main.fragment.StyleCallback;
import com.lorrelio.manly_pro.main.fragment.StyleFragment;
import com.lorrelio.manly_pro.main.fragment.TabFragment;
import com.lorrelio.manly_pro.main.fragment.PanelFragment;
import com.lorrelio.manly_pro.main.fragment.RotateFragment;
import com.lorrelio.manly_pro.main.fragment.SeekBarFragment;
import com.lorrelio.manly_pro.main.fragment.SeekBarFragment2;
import com.lorrelio.manly_pro.main.fragment.ThreeTabFragment;
import com.lorrelio.manly_pro.main.fragment.TitleFragment;
import com.lorrelio.manly_pro.main.fragment.double_list.DoubleListFragment;
import com.lorrelio.manly_pro.main.fragment.double_list.FilterFragment;
import com.lorrelio.manly_pro.main.fragment.double_list.MaterialSelectionListener;
import com.lorrelio.manly_pro.main.fragment.double_list.WrapContentLinearLayoutManager;
import com.lorrelio.manly_pro.main.fragment.materials.MaterialActionListener;
import com.lorrelio.manly_pro.main.fragment.materials.MaterialsFragment;
import com.lorrelio.manly_pro.main.service.TempSaverService;
import com.lorrelio.manly_pro.pro.ProActivity;
import com.lorrelio.manly_pro.store.StoreActivity;
import com.lorrelio.manly_pro.utils.analytic.AnalyticActivity;
import com.lorrelio.manly_pro.utils.bmpprovider.FilterCache;
import com.lorrelio.manly_pro.utils.bmpprovider.TextureBmpProvider;
import com.lorrelio.manly_pro.utils.data_service.FilterMaterialsInfoEntity;
import com.lorrelio.manly_pro.utils.data_service.LocalMaterialInfoEntity;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;
import com.lorrelio.manly_pro.utils.showme.BillingManager;
import com.lorrelio.manly_pro.mesh.FaceLandmarkEditor;
import com.lorrelio.manly_pro.mesh.Landmarks;
import com.lorrelio.manly_pro.mesh.Mesh;
import com.lorrelio.manly_pro.mesh.MeshController;
import com.lorrelio.manly_pro.mesh.MeshListener;
import com.lorrelio.manly_pro.mesh.MeshVertex;
import com.lorrelio.manly_pro.mesh.Size2D;
import com.lorrelio.manly_pro.weight.ExpandView;
import com.lorrelio.manly_pro.weight.FullScreenStickerView;
import com.lorrelio.manly_pro.weight.StretchView;
import com.lorrelio.manly_pro.weight.StickerView;
import com.lorrelio.manly_pro.weight.ZoomRelativeLayout;
import com.lorrelio.manly_pro.weight.track_seek_bar.PopSeekBar;
import com.lorrelio.manly_pro.widget.BeardFrameView;
import com.lorrelio.manly_pro.widget.CleanerPointView;
import com.lorrelio.manly_pro.widget.ColorlensView;
import com.lorrelio.manly_pro.widget.cropview.CropView;
import com.lorrelio.manly_pro.common.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The photo editor: opens a photo in the engine, finds its faces, hosts the tool menus and their
 * fragments, undoes, redoes and saves. The tasks of this package do the loading off the UI thread
 * through {@link #executor} and come back with runOnUiThread.
 */
public class MainActivity extends AnalyticActivity implements FilterCallbacks, ToolCallbacks,
        BottomTabFragment.BottomTabListener, MaterialSelectionListener, MaterialActionListener, ColorSelectListener,
        EditCallbacks, FloatCallback, FloatReceiver, ShapeCallbacks, SizeCallbacks, BeautyCallback, EraserListener,
        CardFragment.CardActionListener, MeshListener, RotateFragment.RotateListener, CropFragment.CropListener,
        FilterFragment.FilterHost, StyleCallback, ModeTabListener, StyleTabListener, LayerCallbacks, PlaybackCallbacks,
        AdjustFragment.AdjustListener {

    static final String EXTRA_PATH = "path";
    static final String EXTRA_START_TYPE = "start_type";
    static final String KEY_COUNT_EDIT_CONFIRM = "key_count_edit_confirm";

    /** One-shot: the beard list auto-applies its default item only while this is set. */
    public static boolean beardSelectActive;
    static final StickerNameLogger stickerNameFormat = new StickerNameLogger();

    /** The open tool. */
    public enum ProgressMode {
        NONE, BEARD, HAIR, CHEST, ABS, TATTOO, ACCESSORIES, COLORLENS, OVERLAY, COLOR, FILTER, FACE, BEAUTY, MUSCLE,
        STRETCH, RESHAPE, CLEANER, ENLARGE, CROP, ROTATE, ADJUST, RADIAL_FOCUS, LINEAR_FOCUS, BACKGROUND
    }

    /** Logs the sticker points as they change. */
    static class StickerNameLogger {
        void log(String message) {
            Log.d("sticker", message);
        }
    }

    public static void startWithType(Activity activity, String imagePath, int startType) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(EXTRA_PATH, imagePath);
        intent.putExtra(EXTRA_START_TYPE, startType);
        activity.startActivity(intent);
    }

    public static void startForFile(Activity activity, String path) {
        startWithType(activity, path, 5588);
    }

    final ExecutorService executor = Executors.newSingleThreadExecutor();
    final FilterCache filterCache = new FilterCache();
    /** Serves the photo and the materials by frame id; 111 and 222 are the bundled muscle stickers. */
    final TextureBmpProvider bitmapProvider = new TextureBmpProvider() {
        @Override
        public Bitmap loadFrame(int fid) {
            if (fid == 222) {
                return ResUtil.getBitmap(R.drawable.jc);
            } else if (fid == 111) {
                return ResUtil.getBitmap(R.drawable.lg);
            }
            return super.loadFrame(fid);
        }
    };
    StickerController stickerController;
    File photoFile;
    int startType;

    List<FaceDetEntity> faceDetList;
    boolean hasDetectedFaces;
    /** Set once a tool took its face points from the face list rather than from its frame view. */
    boolean hasChanges;
    boolean isLoading;
    /** Set by each edit, cleared by a save: back asks before it drops unsaved edits. */
    boolean unsaved;
    BeardFrameView beardFrameView;
    ColorlensView colorlensView;
    RatioLayout ratioLayout;
    ZoomRelativeLayout zoomLayout;
    View frameContainer;
    View loadingView;
    /** Texture width and height of the lens tasks. */
    int activeSlot, pendingRequest;
    /** Texture width and height of the beard tasks. */
    float lastSliderValue, lastProgress;
    /** Eye points (12), left and right eye centres, from the last stored landmarks. */
    float[] pointsA, pointsB, pointsC;
    ColorLensEvent leftColorLens, rightColorLens;
    View undoButton, redoButton, favouriteButton;
    PopSeekBar intensitySeekBar;
    ContourFragment contourFragment;
    StickerView stickerView;
    RelativeLayout stickerContainer;
    ProgressMode progressMode = ProgressMode.NONE;
    boolean canSlideAway = true, slidAway;
    View magnifierPanel;
    CleanerPointView cleanerPointView;
    RecyclerView colorList;
    ColorAdapter colorAdapter;
    MaterialsInfoEntity selectedMaterial;
    private SaveReceiver saveReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        photoFile = new File(getIntent().getStringExtra(EXTRA_PATH));
        startType = getIntent().getIntExtra(EXTRA_START_TYPE, 5588);

        undoButton = findViewById(R.id.editor_undo);
        redoButton = findViewById(R.id.editor_redo);
        favouriteButton = findViewById(R.id.editor_favourite);
        intensitySeekBar = (PopSeekBar) findViewById(R.id.editor_intensity);
        zoomLayout = (ZoomRelativeLayout) findViewById(R.id.editor_zoom);
        ratioLayout = (RatioLayout) findViewById(R.id.editor_ratio);
        stickerContainer = (RelativeLayout) findViewById(R.id.editor_stickers);
        frameContainer = findViewById(R.id.editor_overlay);
        loadingView = findViewById(R.id.editor_loading);
        magnifierPanel = findViewById(R.id.editor_magnifier);
        cleanerPointView = (CleanerPointView) findViewById(R.id.editor_cleaner_point);
        colorList = (RecyclerView) findViewById(R.id.editor_colors);
        touchView = (TouchView) findViewById(R.id.editor_touch);
        expandView = (ExpandView) findViewById(R.id.editor_expand);
        stretchView = (StretchView) findViewById(R.id.editor_stretch);
        stretchView.setOnStatusResetListener(stretchListener);
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    setIntensity(progress / (float) bar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        colorList.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        stickerController = new StickerController(new FrameRenderer(bitmapProvider, filterCache),
                (TextureView) findViewById(R.id.editor_display), touchView,
                (StickerController.PreviewView) findViewById(R.id.editor_preview));

        findViewById(R.id.editor_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(true);
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(false);
            }
        });
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavourite();
            }
        });
        findViewById(R.id.editor_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        stickerController.stickerListener = stepListener;
        saveReceiver = new SaveReceiver("editor_save_" + System.currentTimeMillis());
        saveReceiver.register(this);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.editor_tabs, new BottomTabFragment())
                .add(R.id.editor_menu, new EditMenuFragment())
                .commitNow();
        loadPhoto();
    }

    @Override
    protected void onDestroy() {
        beardSelectActive = false;
        saveReceiver.unregister(this);
        stickerController.release();
        executor.shutdown();
        super.onDestroy();
    }

    /** Loads the photo through the bitmap provider, sizes the canvas to it and hands it to the engine. */
    void loadPhoto() {
        showLoading();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = bitmapProvider.loadFrame(bitmapProvider.saveFrame(photoFile, 0, 0));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            hideLoading();
                            Toast.makeText(MainActivity.this, R.string.editor_open_failed, Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        photoBitmap = bitmap;
                        lastPhotoWidth = bitmap.getWidth();
                        lastPhotoHeight = bitmap.getHeight();
                        ratioLayout.setRatio(bitmap.getWidth() / (double) bitmap.getHeight());
                        zoomLayout.setContentFrameRatio(bitmap.getWidth() / (float) bitmap.getHeight());
                        stickerController.setBackground(photoFile, bitmap);
                        hideLoading();
                        loadFaceDetections();
                    }
                });
            }
        });
    }

    /** Runs the face detector on the photo in the background; the frames show once it answers. */
    void loadFaceDetections() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        showLoading();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<FaceDetEntity> found;
                try {
                    found = FaceDetector.detectFaces(photoFile.getPath());
                } catch (RuntimeException e) {
                    // a photo the detector can't read has no face; the tools use their defaults
                    Log.e("editor", "face detection", e);
                    found = null;
                }
                final List<FaceDetEntity> faces = found;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        faceDetList = faces == null ? new ArrayList<FaceDetEntity>() : faces;
                        hasDetectedFaces = true;
                        isLoading = false;
                        hideLoading();
                        if (faceDetList.isEmpty()) {
                            showOverlay();
                        } else {
                            showStickerFaceFrames();
                        }
                    }
                });
            }
        });
    }

    void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /** Tells the user that no face was found and the tools start from a default frame. */
    void showOverlay() {
        frameContainer.setVisibility(View.VISIBLE);
    }

    void postTask(Runnable task) {
        runOnUiThread(task);
    }

    /** One focusable frame per detected face, unless frames are already shown. */
    void showStickerFaceFrames() {
        if (faceDetList == null || faceDetList.isEmpty() || findFrames().size() > 0) {
            return;
        }
        for (int i = 0; i < faceDetList.size(); i++) {
            final BeardFrameView frame = new BeardFrameView(this);
            FaceDetEntity face = transformFaceDetEntity(faceDetList.get(i));
            frame.setNeedAct(i == 0);
            frame.setFaceFloats(face.getFloats());
            frame.setFaceDetList(face.getFaceDetList());
            frame.setFaceDetParentList(face.getFaceDetParentList());
            frame.setBeardFramePoint(new float[8]);
            final float[] corners = face.getFloats();
            // the frame takes its size in the photo's frame once that is laid out
            frame.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int l, int t, int r, int b) {
                    if (right > left && bottom > top) {
                        frame.removeOnLayoutChangeListener(this);
                        frame.setScaledPoints(right - left, bottom - top, corners);
                    }
                }
            });
            frame.setOnBeardClickListener(new BeardFrameView.OnBeardClickListener() {
                @Override
                public void onBeardClick(float[] points) {
                    beardFrameView = frame;
                }
            });
            if (i == 0) {
                beardFrameView = frame;
            }
            // beneath the sticker layer: a sticker claims only the touches on it
            ratioLayout.addView(frame, ratioLayout.indexOfChild(stickerContainer), new RelativeLayout.LayoutParams(-1, -1));
        }
    }

    List<BeardFrameView> findFrames() {
        List<BeardFrameView> frames = new ArrayList<>();
        for (int i = 0; i < ratioLayout.getChildCount(); i++) {
            if (ratioLayout.getChildAt(i) instanceof BeardFrameView) {
                frames.add((BeardFrameView) ratioLayout.getChildAt(i));
            }
        }
        return frames;
    }

    /** Removes the face frames and the lens view, before a tool that builds its own. */
    void clearFaceFrames() {
        for (BeardFrameView frame : findFrames()) {
            ratioLayout.removeView(frame);
        }
        if (colorlensView != null) {
            ratioLayout.removeView(colorlensView);
            colorlensView = null;
        }
        beardFrameView = null;
    }

    /** The face with its frame and landmarks mapped from the photo into the view's 0..1 space. */
    FaceDetEntity transformFaceDetEntity(FaceDetEntity face) {
        ArrayList<PointF> parents = face.getFaceDetParentList() == null ? null
                : GeometryUtils.toPointList(MyGl.flipTexCoordsY(stickerController.getCoordinateMapper().mapPoints(
                MyGl.flipTexCoordsY(GeometryUtils.toFloatArray(face.getFaceDetParentList())))));
        return new FaceDetEntity(null, stickerController.getCoordinateMapper().map(face.getFloats()), face.getFaceDetList(), parents);
    }

    /** Keeps the eyes of a 68-point face (points 36..47) and their centres for the eye tools. */
    void storeFaceLandmarks(ArrayList<PointF> points) {
        if (points == null || points.size() < 68) {
            return;
        }
        pointsA = new float[24];
        float[] left = new float[2], right = new float[2];
        for (int i = 0; i < 12; i++) {
            PointF p = points.get(36 + i);
            pointsA[i * 2] = p.x;
            pointsA[i * 2 + 1] = p.y;
            float[] centre = i < 6 ? left : right;
            centre[0] += p.x / 6;
            centre[1] += p.y / 6;
        }
        pointsB = left;
        pointsC = right;
    }

    List<float[]> collectEyeLandmarks() {
        return Collections.singletonList(MyGl.flipTexCoordsYStrict(pointsA));
    }

    /** Frame points in view pixels to the engine's space: 0..1 of the photo, y up. */
    float[] flipYCoords(float[] points) {
        float[] unit = new float[points.length];
        for (int i = 0; i < points.length; i += 2) {
            unit[i] = points[i] / ratioLayout.getWidth();
            unit[i + 1] = points[i + 1] / ratioLayout.getHeight();
        }
        return MyGl.flipTexCoordsYStrict(stickerController.getCoordinateMapper().map(unit));
    }

    float[] normalizeFacePoints(float[] points) {
        return flipYCoords(points);
    }

    /** The lens view splits its touches between the eyes halfway between their centres. */
    void initDrawAreas(float[] leftEye, float[] rightEye) {
        colorlensView.setSplitLine((leftEye[0] + rightEye[0]) / 2);
    }

    void updateBeardEvent(BeardEvent event, FaceDetEntity face, float width, float height) {
        event.updateBeardArrayPair(width, height, MyGl.flipTexCoordsYStrict(face.getFloats()));
        event.updateVertex();
    }

    void updateColorLensEvents(ColorLensEvent left, ColorLensEvent right, FaceDetEntity face, int width, int height) {
        left.updateBeardArrayPair(width, height, MyGl.flipTexCoordsYStrict(face.getFloats()));
        right.updateBeardArrayPair(width, height, MyGl.flipTexCoordsYStrict(face.getFloats()));
        left.updateVertex();
        right.updateVertex();
    }

    /** The lens view on the one face: moving its eye points re-sketches the lenses. */
    void showColorLens(float[] faceFloats, ArrayList<PointF> parentPoints) {
        if (colorlensView == null) {
            colorlensView = new ColorlensView(this);
            ratioLayout.addView(colorlensView, new RelativeLayout.LayoutParams(-1, -1));
        }
        colorlensView.setFaceFloats(faceFloats);
        colorlensView.setFaceDetParentList(parentPoints);
        colorlensView.setEyesData(pointsA, pointsB, pointsC);
        colorlensView.setColorlensCallback(new ColorlensView.EyeCallback() {
            @Override
            public void onEyePointsChanged(boolean left, float[] eyePoints) {
                (left ? leftColorLens : rightColorLens).sketch(normalizeFacePoints(eyePoints));
            }
        });
    }

    /** A sticker at the preset points (or centred), bound to a new StickerEvent. */
    boolean applySticker(int slot, Bitmap bitmap, int stickerType, float[] presetPoints) {
        if (bitmap == null) {
            return false;
        }
        StickerView view = newStickerView();
        float w = ratioLayout.getWidth(), h = ratioLayout.getHeight();
        if (presetPoints != null) {
            // the presets are fractions of the photo's frame
            float[] points = new float[presetPoints.length];
            for (int i = 0; i < points.length; i++) {
                points[i] = presetPoints[i] * (i % 2 == 0 ? w : h);
            }
            view.setStickerPoint(points);
        } else {
            // half the size that fits the frame, with the bitmap's aspect, corners LT, RT, LB, RB
            float scale = Math.min(w / bitmap.getWidth(), h / bitmap.getHeight()) / 4;
            float dx = bitmap.getWidth() * scale, dy = bitmap.getHeight() * scale;
            view.setStickerPoint(new float[]{w / 2 - dx, h / 2 - dy, w / 2 + dx, h / 2 - dy, w / 2 - dx, h / 2 + dy, w / 2 + dx, h / 2 + dy});
        }
        bindSticker(view, slot, stickerType);
        return true;
    }

    boolean applyMaterial(MaterialsInfoEntity entity, int slot, Bitmap bitmap, int stickerType) {
        return entity != null && applySticker(slot, bitmap, stickerType, null);
    }

    private StickerView newStickerView() {
        StickerView.mode = StickerView.Mode.PREVIEW;
        StickerView view = new StickerView(this, null);
        stickerContainer.setVisibility(View.VISIBLE);
        stickerContainer.addView(view, new RelativeLayout.LayoutParams(-1, -1));
        stickerView = view;
        return view;
    }

    private void bindSticker(StickerView view, int slot, int stickerType) {
        final StickerEvent event = stickerController.getRenderer().addSticker(view.getPointArray(), stickerType, slot);
        view.setStickerCallback(new StickerView.StickerCallback() {
            @Override
            public void onPointsChanged(float[] points) {
                // the photo's frame: the sticker container has no size before its first layout
                event.update(points, ratioLayout.getWidth(), ratioLayout.getHeight());
            }
        });
        saveOnRelease(view, event);
        markEdited();
    }

    /** The sticker views by their events: an undo or redo puts the view where its event is. */
    final Map<StickerEvent, View> stickerViews = new HashMap<>();

    /** A move of the sticker ends in one undo step, from where the first touch found it. */
    void saveOnRelease(View view, final StickerEvent event) {
        stickerViews.put(event, view);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressWarnings("unchecked")
            public boolean onTouch(View v, MotionEvent motion) {
                Stack<float[]> steps = ((RedoUndoProxy<float[]>) event.getRedoUndoAnnouncer()).getUndoStack();
                if (motion.getActionMasked() == MotionEvent.ACTION_DOWN && steps.size() == 1) {
                    // the first step was recorded before the view placed the sticker
                    steps.set(0, event.cache());
                } else if (motion.getActionMasked() == MotionEvent.ACTION_UP && !Arrays.equals(event.cache(), steps.peek())) {
                    stickerController.currentEvent = event;
                    event.save();
                    markEdited();
                }
                return false;
            }
        });
    }

    /** The view takes its event's corners (the photo's 0..1, y up) back into its own frame. */
    void placeStickerView(View view, StickerEvent event) {
        float[] unit = stickerController.frameRenderer.getTransform().toViewCoords(event.cache());
        for (int i = 1; i < unit.length; i += 2) {
            unit[i] = 1 - unit[i];
        }
        if (view instanceof FullScreenStickerView) {
            ((FullScreenStickerView) view).setPointArray(unit);
            return;
        }
        for (int i = 0; i < unit.length; i++) {
            unit[i] *= i % 2 == 0 ? ratioLayout.getWidth() : ratioLayout.getHeight();
        }
        ((StickerView) view).setStickerPoint(unit);
    }

    void setupStickerView(FullScreenStickerView view) {
        markEdited();
    }

    /** The favourite star belongs to server materials of the current type; the colour list follows the type. */
    void updateMaterialType(String type) {
        favouriteButton.setVisibility(selectedMaterial != null ? View.VISIBLE : View.GONE);
        favouriteButton.setSelected(selectedMaterial != null && selectedMaterial.isFavourite == 1);
        setAdapterByType(type);
    }

    /** The colour list under the tool, with the tones that suit the type, or none. */
    void setAdapterByType(String type) {
        String[] tones = null;
        if ("beard".equals(type) || "hair".equals(type)) {
            tones = Palette.darkTones;
        } else if ("ColorLens".equals(type)) {
            tones = Palette.coolTones;
        } else if (progressMode == ProgressMode.COLOR) {
            tones = Palette.warmTones;
        }
        colorList.setVisibility(tones == null ? View.GONE : View.VISIBLE);
        if (tones != null) {
            colorAdapter = new ColorAdapter(this, tones, this);
            colorList.setAdapter(colorAdapter);
        }
    }

    /** The decoded picture becomes the overlay that the brush of the filtering event paints in. */
    void applyFilterBitmap(Bitmap bitmap, FilteringEvent event) {
        stickerController.frameRenderer.setOverlayBitmap(bitmap);
        stickerController.refresh();
    }

    /** The intensity bar: the opacity of the current material, or the strength of the current effect. */
    void setIntensity(float value) {
        GlQueneEvent event = stickerController.getCurrentEvent();
        if (event instanceof StickerEvent) {
            ((StickerEvent) event).setAlpha(value);
        } else if (event instanceof BeardEvent) {
            ((BeardEvent) event).setAlpha(value);
        } else if (event instanceof ColorLensEvent) {
            leftColorLens.setAlpha(value);
            rightColorLens.setAlpha(value);
        } else if (event instanceof BrushEvent) {
            ((BrushEvent) event).setCurrentFilterProgress(value);
        } else if (event instanceof PouchEvent) {
            ((PouchEvent) event).setCurrentFilterProgress(value);
        } else if (event instanceof TeethAutoEvent) {
            ((TeethAutoEvent) event).setCurrentFilterProgress(value);
        } else if (event instanceof FilterToken) {
            ((FilterToken) event).setCurrentFilterProgress(value);
            panel(FilterFragment.class).setProgress(value);
        } else if (event instanceof CenterFocusProxy) {
            ((CenterFocusProxy) event).setProgress(value);
        } else if (event instanceof LineFocusProxy) {
            ((LineFocusProxy) event).setProgress(value);
        } else if (progressMode == ProgressMode.ADJUST) {
            adjustToken().getCurrentParams()[adjustIndex] = value;
            applyTransform();
        } else {
            return;
        }
        stickerController.requestRender();
        markEdited();
    }

    @Override
    public void onColorSelected(int color, int position) {
        if (progressMode == ProgressMode.COLOR && colorBrush) {
            // the first stroke makes the mask in the colour the list has selected
            if (colorMask != null) {
                colorMask.setColor(color);
            }
            return;
        }
        GlQueneEvent event = stickerController.getCurrentEvent();
        // the colour tool's tint recolours the beard, lens or sticker put on last
        for (GlQueneEvent each : progressMode == ProgressMode.COLOR ? stickerController.getEvents() : Collections.<GlQueneEvent>emptyList()) {
            if (each instanceof BeardEvent || each instanceof ColorLensEvent || each instanceof StickerEvent) {
                event = each;
            }
        }
        if (event instanceof BeardEvent) {
            ((BeardEvent) event).setMaskColor(color);
        } else if (event instanceof ColorLensEvent) {
            ((ColorLensEvent) event).setMaskColor(color);
            if (rightColorLens != null) {
                rightColorLens.setMaskColor(color);
            }
        } else if (event instanceof StickerEvent) {
            ((StickerEvent) event).setMaskColor(color);
        }
        stickerController.requestRender();
    }

    void markEdited() {
        unsaved = true;
    }

    /** Undo or redo the last step of the current edit. */
    void step(boolean undo) {
        if (stickerController.step(undo) || stepToken(undo)) {
            if (stickerController.getCurrentEvent() == faceLiteEvent && faceLiteEvent != null) {
                replayFaceLevels();
            }
            if (stickerController.getCurrentEvent() instanceof BeardEvent) {
                BeardEvent beard = (BeardEvent) stickerController.getCurrentEvent();
                beardFrameView.setScaledPoints(ratioLayout.getWidth(), ratioLayout.getHeight(), beard.getLTRBArray());
                undoButton.setSelected(beard.undoSize() > 0);
                redoButton.setSelected(beard.redoSize() > 0);
            }
            if (stickerViews.containsKey(stickerController.getCurrentEvent())) {
                placeStickerView(stickerViews.get(stickerController.getCurrentEvent()), (StickerEvent) stickerController.getCurrentEvent());
            }
            markEdited();
        }
    }

    // ---------- tools ----------

    /** Opens a tool: its fragments fill the panel over the menu. */
    void openTool(ProgressMode mode, Fragment... fragments) {
        progressMode = mode;
        // the beard list applies its first beard by itself once, when the beard tool opens
        beardSelectActive = mode == ProgressMode.BEARD;
        zoomLayout.setCropMode(mode == ProgressMode.CROP);
        stickerController.currentEvent = null;
        eraserEvent = null;
        colorMask = null;
        // a tool left with the erase brush on gives the stickers their mode back
        if (StickerView.mode == StickerView.Mode.ERASER) {
            StickerView.mode = stickerMode;
        }
        erasing = false;
        // the star belongs to a material picked in this tool
        selectedMaterial = null;
        favouriteButton.setVisibility(View.GONE);
        undoButton.setSelected(false);
        redoButton.setSelected(false);
        showCanvasTool(null);
        colorList.setVisibility(View.GONE);
        intensitySeekBar.setVisibility(View.INVISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment old : getSupportFragmentManager().getFragments()) {
            if (old.getId() == R.id.editor_panel) {
                transaction.remove(old);
            }
        }
        for (Fragment fragment : fragments) {
            transaction.add(R.id.editor_panel, fragment);
        }
        transaction.commitNow();
    }

    static <T extends Fragment> T withType(T fragment, String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    void openList(ProgressMode mode, String type) {
        selectedMaterial = null;
        openTool(mode, withType(new DoubleListFragment(), type));
    }

    void showMenu(Fragment menu) {
        getSupportFragmentManager().beginTransaction().replace(R.id.editor_menu, menu).commitNow();
    }

    // EditMenuFragment (FilterCallbacks): the sticker menu.
    @Override
    public void resetFilter() {
        openTool(ProgressMode.COLOR, new StyleFragment());
        setAdapterByType(null);
        // the fragment opens on its second tab, the paint brush
        onSecondOptionSelected();
    }

    @Override
    public void onFilterLoad() {
        openList(ProgressMode.BEARD, "beard");
    }

    @Override
    public void applyFilterLevel() {
        openList(ProgressMode.HAIR, "hair");
    }

    @Override
    public void onFilterRedo() {
        openTool(ProgressMode.TATTOO, withType(new MaterialsFragment(), "tattoo"));
    }

    @Override
    public void onFilterWait() {
        openTool(ProgressMode.MUSCLE, new ModeTabFragment(), new PanelFragment(), new SeekBarFragment2());
        shrink = false;
        showCanvasTool(expandView);
        queue(muscleEvent = new MuscleEvent(stickerController.frameRenderer, (float) ratioLayout.getRatio()));
    }

    @Override
    public void onFilterOpen() {
        openList(ProgressMode.COLORLENS, "ColorLens");
    }

    @Override
    public void onFilterTap() {
        openTool(ProgressMode.FACE, new FaceEditFragment(), new SeekBarFragment(), new CardFragment());
        startFaceLite();
    }

    @Override
    public void onFilterVisible() {
        openTool(ProgressMode.FILTER, new FilterFragment());
    }

    // FeatureButtonsFragment (ToolCallbacks): the retouch menu.
    @Override
    public void onToolUse() {
        beautyFragment = new BeautyFragment();
        openTool(ProgressMode.BEAUTY, new ThreeTabFragment(), beautyFragment);
        showCanvasTool(touchView);
        touchView.setMoveCallback(brushListener);
        setBeautyType(BeautyFragment.TYPE.SMOOTH);
        intensitySeekBar.setRange(0, 100);
        intensitySeekBar.setProgress(60);
        intensitySeekBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onToolQuit() {
        openTool(ProgressMode.STRETCH, new TabFragment(), new SeekBarFragment());
        stretchView.reset();
        showCanvasTool(stretchView);
    }

    @Override
    public void onToolMove() {
        openTool(ProgressMode.RESHAPE, withType(new EraserFragment(), "reshape"));
        showCanvasTool(touchView);
        touchView.setMoveCallback(brushListener);
        reshapeRestore = false;
        queue(reshapeEvent = new ReshapeEvent(stickerController.frameRenderer, (float) ratioLayout.getRatio()));
    }

    @Override
    public void onToolYield() {
        openTool(ProgressMode.CLEANER, titled(R.string.editor_cleaner), new StyleTabFragment());
        startCleaner();
    }

    @Override
    public void onToolCollapse() {
        openTool(ProgressMode.ENLARGE, new SeekBarFragment2());
        expandView.clearState();
        showCanvasTool(expandView);
        queue(muscleEvent = new MuscleEvent(stickerController.frameRenderer, (float) ratioLayout.getRatio()));
    }

    @Override
    public void onToolOpen() {
        contourFragment = ContourFragment.newInstance("chest");
        // the default sticker goes on before the panel's lists put their first material on it
        executor.execute(new Bitmap111Loader(this, FullScreenStickerView.DEFAULT_PRESET_B));
        openTool(ProgressMode.CHEST, contourFragment);
    }

    @Override
    public void onToolView() {
        contourFragment = ContourFragment.newInstance("abs");
        // the default sticker goes on before the panel's lists put their first material on it
        executor.execute(new Bitmap222Loader(this, FullScreenStickerView.DEFAULT_PRESET_A));
        openTool(ProgressMode.ABS, contourFragment);
    }

    @Override
    public void onToolExpand() {
        openTool(ProgressMode.ACCESSORIES, withType(new MaterialsFragment(), "accessories"));
    }

    @Override
    public void onToolLock() {
        openList(ProgressMode.OVERLAY, "Overlay");
    }

    @Override
    public void onToolZoom() {
        openTool(ProgressMode.BACKGROUND);
    }

    // BottomTabFragment: the two menus and the whole-photo tools.
    @Override
    public void onItemFirst() {
        showMenu(new EditMenuFragment());
    }

    @Override
    public void onItemSecond() {
        showMenu(new FeatureButtonsFragment());
    }

    @Override
    public void onItemThird() {
        openTool(ProgressMode.CROP, new CropFragment());
    }

    @Override
    public void onItemFourth() {
        openTool(ProgressMode.ROTATE, new RotateFragment());
    }

    CropView.CropMode cropMode = CropView.CropMode.FREE;

    @Override
    public void onModeSelected(CropView.CropMode mode) {
        cropMode = mode;
        zoomLayout.setCropMode(true);
        float[] rect = null;
        if (mode.getRatio() > 0) {
            // the ratio's rect in the middle of the photo's frame, as 0..1 of the turned photo
            float[] r = ViewUtils.getCropRect(ratioLayout, mode.getRatio() * ratioLayout.getWidth() / (float) ratioLayout.getHeight()
                    / stickerController.frameRenderer.getTransform().getAspectRatio());
            rect = new float[]{r[0] / ratioLayout.getWidth(), r[1] / ratioLayout.getHeight(),
                    (r[0] + r[2]) / ratioLayout.getWidth(), (r[1] + r[3]) / ratioLayout.getHeight()};
        }
        rcToken().setAfterRect(rect);
        applyTransform();
    }

    /** Crop and rotate record the photo's turn and crop in one RCToken each time the tool opens. */
    RCToken rcToken() {
        if (!(stickerController.getCurrentEvent() instanceof RCToken)) {
            RectF src = stickerController.frameRenderer.getTransform().getSrcRect();
            queueToken(new RCToken(getRotation(), new float[]{src.left, src.top, src.right, src.bottom}));
        }
        return (RCToken) stickerController.getCurrentEvent();
    }

    /** The photo is drawn, and saved, turned and cropped as the last RCToken in the events says, adjusted as the last AdjustToken says. */
    void applyTransform() {
        RCToken last = null;
        AdjustToken adjust = null;
        for (GlQueneEvent event : stickerController.getEvents()) {
            last = event instanceof RCToken ? (RCToken) event : last;
            adjust = event instanceof AdjustToken ? (AdjustToken) event : adjust;
        }
        stickerController.frameRenderer.setAdjustParams(adjust == null ? NEUTRAL_ADJUST : adjust.getCurrentParams());
        TransformHelper transform = stickerController.frameRenderer.getTransform();
        transform.setRotation(last == null ? 0 : last.getAfterDegree());
        transform.setRectFromArray(last == null ? null : last.getAfterRect());
        stickerController.refresh();
        markEdited();
    }

    void queueToken(GlQueneEvent token) {
        queue(token);
        // a new edit ends what could be redone
        undoneToken = null;
        undoButton.setSelected(true);
        redoButton.setSelected(false);
    }

    /** The filter, crop, rotate, adjust, focus, eye bag and teeth tokens keep no steps: undo takes the tool's token off the photo, redo puts it back. */
    GlQueneEvent undoneToken;

    boolean stepToken(boolean undo) {
        GlQueneEvent token = undo ? stickerController.getCurrentEvent() : undoneToken;
        if (!(token instanceof RCToken || token instanceof FilterToken || token instanceof CenterFocusProxy
                || token instanceof LineFocusProxy || token instanceof AdjustToken || token instanceof PouchEvent
                || token instanceof TeethAutoEvent) || (!undo && stickerController.getCurrentEvent() != null)) {
            return false;
        }
        if (undo) {
            stickerController.getEvents().remove(token);
            stickerController.currentEvent = null;
            undoneToken = token;
            FilterFragment filters = panel(FilterFragment.class);
            if (filters != null) {
                filters.showProgress();
            }
        } else {
            queue(token);
            undoneToken = null;
        }
        undoButton.setSelected(!undo);
        redoButton.setSelected(undo);
        applyTransform();
        if (progressMode == ProgressMode.ADJUST) {
            onAdjustSelected(adjustIndex);
        }
        return true;
    }

    @Override
    public CropView.CropMode getSelectedMode() {
        return cropMode;
    }

    @Override
    public float getRotation() {
        return stickerController.frameRenderer.getTransform().getRotation();
    }

    @Override
    public void onRotate(float degrees) {
        // the wheel also reports the angle it starts at
        if (degrees != getRotation() || stickerController.getCurrentEvent() instanceof RCToken) {
            // the crop rect is in the turned photo: it turns with each quarter turn, (x, y) to (1 - y, x)
            RCToken token = rcToken();
            float[] rect = token.getAfterRect();
            for (int turns = Math.floorMod(Math.round(degrees / 90) - Math.round(getRotation() / 90), 4); rect != null && turns > 0; turns--) {
                rect = new float[]{1 - rect[3], rect[0], 1 - rect[1], rect[2]};
            }
            token.setAfterRect(rect);
            token.setAfterDegree(degrees);
            applyTransform();
        }
    }

    @Override
    public void onDone() {
        openTool(ProgressMode.NONE);
    }

    @Override
    public void onItemFifth() {
        openTool(ProgressMode.ADJUST, new AdjustFragment());
        onAdjustSelected(0);
    }

    /** The adjust params: eight values 0..1 (AdjustFilter's order), 0.5 leaves the photo as it is. */
    static final float[] NEUTRAL_ADJUST = {0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f};
    int adjustIndex;

    /** The slider shows and sets the picked parameter. */
    @Override
    public void onAdjustSelected(int index) {
        adjustIndex = index;
        intensitySeekBar.setRange(0, 100);
        intensitySeekBar.setProgress(Math.round(stickerController.frameRenderer.getAdjustParams()[index] * 100));
        intensitySeekBar.setVisibility(View.VISIBLE);
    }

    /** Like crop and rotate, each visit to the tool records its values in one AdjustToken, starting from the photo's. */
    AdjustToken adjustToken() {
        if (!(stickerController.getCurrentEvent() instanceof AdjustToken)) {
            queueToken(new AdjustToken(stickerController.frameRenderer.getAdjustParams().clone()));
        }
        return (AdjustToken) stickerController.getCurrentEvent();
    }

    @Override
    public void onItemSixth() {
        openFocus(ProgressMode.RADIAL_FOCUS);
    }

    @Override
    public void onItemSeventh() {
        openFocus(ProgressMode.LINEAR_FOCUS);
    }

    /** The focus tools share the mode selector, which takes the start type the editor was opened with. */
    void openFocus(ProgressMode mode) {
        ModeSelectFragment modes = new ModeSelectFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_START_TYPE, startType);
        modes.setArguments(args);
        openTool(mode, modes);
        showCanvasTool(expandView);
        expandView.setNeedPinCallback(new ExpandView.PinCallback() {
            @Override
            public void onPin() {
                if (progressMode == ProgressMode.RADIAL_FOCUS || progressMode == ProgressMode.LINEAR_FOCUS) {
                    focus(progressMode);
                }
            }
        });
        intensitySeekBar.setRange(0, 100);
        intensitySeekBar.setProgress(50);
        intensitySeekBar.setVisibility(View.VISIBLE);
        focus(mode);
    }

    /** Blurs the photo but the circle of the expand view (radial) or the band through its centre (linear). */
    void focus(ProgressMode mode) {
        progressMode = mode;
        // one focus event at a time, also after the tool is opened again
        for (GlQueneEvent old : stickerController.getEvents()) {
            if (old instanceof CenterFocusProxy || old instanceof LineFocusProxy) {
                stickerController.getEvents().remove(old);
            }
        }
        PointF c = expandView.getCircleCenter();
        float r = expandView.getCircleRadius();
        float strength = intensitySeekBar.getProgress() / 100f;
        TransformHelper transform = stickerController.frameRenderer.getTransform();
        queueToken(mode == ProgressMode.RADIAL_FOCUS
                ? new CenterFocusProxy(stickerController.frameRenderer, strength, new float[]{c.x, c.y}, new float[]{c.x + r, c.y}, transform)
                : new LineFocusProxy(stickerController.frameRenderer, strength, new float[]{c.x, c.y}, new float[]{c.x + r, c.y},
                new float[]{c.x, c.y + r}, transform));
        expandView.saveState();
        markEdited();
    }

    @Override
    public void onPlayResume() {
        focus(ProgressMode.RADIAL_FOCUS);
    }

    @Override
    public void onPlayStop() {
        focus(ProgressMode.LINEAR_FOCUS);
    }

    @Override
    public void onPlayPause() {
        focus(ProgressMode.RADIAL_FOCUS);
    }

    @Override
    public void onPlayStart() {
        focus(ProgressMode.LINEAR_FOCUS);
    }

    // DoubleListFragment (MaterialSelectionListener): beard, hair, overlay, lens and server chest/abs.
    @Override
    public void applyMaterial(final MaterialsInfoEntity info, final File file, boolean needsPurchase, int[] availableColors) {
        // the list calls this from its download thread too
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadMaterial(info, file);
            }
        });
    }

    void loadMaterial(MaterialsInfoEntity info, File file) {
        selectedMaterial = info;
        if ("beard".equals(info.type)) {
            if (!(stickerController.getCurrentEvent() instanceof BeardEvent)) {
                clearFaceFrames();
            }
            executor.execute(new ImageDecodeTask(this, file, info));
        } else if ("ColorLens".equals(info.type)) {
            if (!(stickerController.getCurrentEvent() instanceof ColorLensEvent)) {
                clearFaceFrames();
            }
            executor.execute(new BitmapLoadTask(this, file, info));
        } else {
            executor.execute(new MaterialLoadTask(this, file, info, true));
        }
        markEdited();
    }

    // FilterFragment (FilterHost): a filter over the whole photo, rendered by the engine from the filter cache.
    @Override
    public void onMaterialSelected(FilterMaterialsInfoEntity entity, File file, float progress, boolean user) {
        // another filter replaces the one the tool put on; its strength is the list's for it
        if (!(stickerController.getCurrentEvent() instanceof FilterToken)) {
            queueToken(new FilterToken(stickerController.frameRenderer, entity.uniqueID));
        }
        FilterToken token = (FilterToken) stickerController.getCurrentEvent();
        token.setCurrentFilter(entity.uniqueID);
        token.setCurrentFilterProgress(progress);
        intensitySeekBar.setRange(0, 100);
        intensitySeekBar.setProgress(Math.round(progress * 100));
        intensitySeekBar.setVisibility(View.VISIBLE);
        stickerController.refresh();
        markEdited();
    }

    @Override
    public Bitmap getPreviewBitmap() {
        return photoBitmap;
    }

    @Override
    public FilterCache getBitmapProvider() {
        return filterCache;
    }

    /** The star: the filter list keeps its own favourites; other materials are flipped in Realm, VIP ones only for pro users. */
    void toggleFavourite() {
        FilterFragment filters = panel(FilterFragment.class);
        if (filters != null) {
            filters.resetAdapter();
            return;
        }
        if (selectedMaterial == null) {
            return;
        }
        if (!BillingManager.getInstance().saveProStatus() && selectedMaterial.isVip != 0) {
            ProActivity.start(this);
            return;
        }
        RealmManager.getInstance().getRealm(this);
        RealmManager.getInstance().toggleBooleanField(ChestItem.class, "uniqueID", selectedMaterial.uniqueID);
        RealmManager.getInstance().closeRealm();
        selectedMaterial.isFavourite = selectedMaterial.isFavourite == 1 ? 0 : 1;
        favouriteButton.setSelected(selectedMaterial.isFavourite == 1);
        DoubleListFragment list = panel(DoubleListFragment.class);
        if (list != null) {
            list.refreshMaterials();
        }
    }

    <T extends Fragment> T panel(Class<T> type) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.editor_panel && type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Override
    public MaterialsInfoEntity getSelectedMaterial() {
        return selectedMaterial;
    }

    @Override
    public void applyDefault() {
        selectedMaterial = null;
        favouriteButton.setVisibility(View.GONE);
    }

    @Override
    public void clearSelection() {
        selectedMaterial = null;
        favouriteButton.setVisibility(View.GONE);
        // the none row takes the tool's material off the photo, with its frame or sticker view
        GlQueneEvent event = stickerController.getCurrentEvent();
        if (event instanceof BeardEvent || event instanceof StickerEvent || event instanceof ColorLensEvent) {
            stickerController.getEvents().remove(event);
            stickerController.currentEvent = null;
            stickerContainer.removeView(stickerView);
            clearFaceFrames();
            stickerController.refresh();
        }
        if (event instanceof FilterToken) {
            stickerController.getEvents().remove(event);
            stickerController.currentEvent = null;
            undoButton.setSelected(false);
            intensitySeekBar.setVisibility(View.INVISIBLE);
            stickerController.refresh();
        }
    }

    @Override
    public void setMaterialsReady(boolean ready) {
        hideLoading();
    }

    // MaterialsFragment (MaterialActionListener): tattoo and accessories.
    @Override
    public void openStore() {
        Intent intent = new Intent(this, StoreActivity.class);
        intent.putExtra("type", progressMode == ProgressMode.TATTOO ? "tattoo" : "accessories");
        startActivity(intent);
    }

    @Override
    public void onMaterialDownloaded(MaterialsInfoEntity entity, File file, int stickerType, String category) {
        selectedMaterial = entity;
        executor.execute(new StickerAddTask(this, file, entity, stickerType));
    }

    /** The bundled chest or abs sticker chosen in the contour fragment. */
    void applyLocalMaterial(LocalMaterialInfoEntity entity, String folder) {
        // a bundled sticker has no server material: no star
        applyDefault();
        executor.execute(new LocalMaterialLoadTask(this, entity, folder));
        markEdited();
    }

    // ---------- the face and body tools ----------

    /** Shows one of the canvas tools (touch brush, circle, stretch band) over the photo, or none. */
    void showCanvasTool(View tool) {
        for (View view : new View[]{touchView, expandView, stretchView}) {
            view.setVisibility(view == tool ? View.VISIBLE : View.GONE);
        }
        // the face frames lie above the canvas tools and would take their touches
        for (BeardFrameView frame : findFrames()) {
            frame.setVisibility(tool == null ? View.VISIBLE : View.GONE);
        }
        // so would the lens view, which takes touches in the Eye lens tool only
        if (colorlensView != null) {
            colorlensView.setVisibility(tool == null && progressMode == ProgressMode.COLORLENS ? View.VISIBLE : View.GONE);
        }
        magnifierPanel.setVisibility(tool == touchView && progressMode == ProgressMode.CLEANER ? View.VISIBLE : View.GONE);
    }

    /** Adds an event the editor made: the undo and redo buttons follow its counts. */
    void queue(GlQueneEvent event) {
        if (event.getRedoUndoAnnouncer() != null) {
            event.getRedoUndoAnnouncer().setListener(stepListener);
        }
        stickerController.addEvent(event);
    }

    final RedoUndoAnnouncer.Listener stepListener = new RedoUndoAnnouncer.Listener() {
        @Override
        public void onRedoCount(int count) {
        }

        @Override
        public void onCanRedo(final boolean can) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    redoButton.setSelected(can);
                }
            });
        }

        @Override
        public void onUndoCount(int count) {
        }

        @Override
        public void onCanUndo(final boolean can) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    undoButton.setSelected(can);
                    // after a stroke, Undo, Redo or Reset: the restore, reset and back row while the reshape has strokes, else the size tabs
                    if (progressMode == ProgressMode.RESHAPE) {
                        panel(EraserFragment.class).switchPanel(reshapeEvent.getRedoUndoAnnouncer().canUndo());
                    }
                }
            });
        }
    };

    static TitleFragment titled(int stringId) {
        TitleFragment fragment = new TitleFragment();
        Bundle args = new Bundle();
        args.putInt("stringId", stringId);
        fragment.setArguments(args);
        return fragment;
    }

    // Face reshape: the landmarks of each face through the mesh into one FaceLiteEvent.
    MeshController meshController;
    FaceLiteEvent faceLiteEvent;
    FaceLiteLevel.MODE faceMode = FaceLiteLevel.MODE.FACE_SMILE;

    void startFaceLite() {
        if (faceDetList == null || faceDetList.isEmpty()) {
            showOverlay();
            return;
        }
        ArrayList<Landmarks> frames = new ArrayList<>();
        for (FaceDetEntity face : faceDetList) {
            frames.add(new Landmarks(face.getFaceDetParentList()));
        }
        faceLiteEvent = new FaceLiteEvent(stickerController.frameRenderer);
        faceLiteEvent.setFaceCount(frames.size());
        meshController = new MeshController();
        meshController.setup(frames, new Size2D(lastPhotoWidth, lastPhotoHeight));
        meshController.setListener(this);
        selectFaceMode(FaceLiteLevel.MODE.FACE_SMILE);
        queue(faceLiteEvent);
    }

    void selectFaceMode(FaceLiteLevel.MODE mode) {
        faceMode = mode;
        panel(SeekBarFragment.class).resetProgress();
        FaceLandmarkEditor.currentMode = mode;
    }

    /** Sets one feature of the selected face; the levels of the other features stay. */
    void applyFaceLevel(FaceLiteLevel.MODE mode, float value) {
        FaceLandmarkEditor.currentMode = mode;
        switch (mode) {
            case FACE_SMILE: meshController.setFaceShape(value); break;
            case FACE_JAW: meshController.setNoseSize(value); break;
            case FACE_WIDTH: meshController.setChinLength(value); break;
            case EYE_SIZE: meshController.setMouthWidth(value); break;
            case EYE_HEIGHT: meshController.setBrowHeight(value); break;
            case EYE_LOCATION: meshController.setSlimFace(value); break;
            case EYE_ROTATE: meshController.setEnlargeEyes(value); break;
            case MOUTH_SIZE: meshController.setLipThickness(value); break;
            case MOUTH_WIDTH: meshController.setSmile(value); break;
            case MOUTH_HEIGHT: meshController.setJawWidth(value); break;
            default: meshController.setIntensity(value); break;
        }
        FaceLandmarkEditor.currentMode = faceMode;
    }

    /** A slider move: one undo step per feature while the same feature is moved. */
    void setFaceLevel(float value) {
        int face = meshController.getSelectedTemplate();
        FaceLiteLevel top = faceLiteEvent.getRedoUndoProxy().peek();
        if (top != null && top.getMode() == faceMode && top.getLevel() == face) {
            faceLiteEvent.getRedoUndoProxy().getUndoStack().pop();
        }
        faceLiteEvent.getRedoUndoProxy().push(new FaceLiteLevel(face, faceMode, value));
        applyFaceLevel(faceMode, value);
        markEdited();
    }

    /** Applies the levels on the undo stack again (every feature missing there goes back to 0). */
    void replayFaceLevels() {
        for (FaceLiteLevel.MODE mode : FaceLiteLevel.MODE.values()) {
            if (mode == FaceLiteLevel.MODE.INVALID) {
                continue;
            }
            float value = 0;
            for (FaceLiteLevel level : faceLiteEvent.getRedoUndoProxy().getUndoStack()) {
                if (level.getMode() == mode && level.getLevel() == meshController.getSelectedTemplate()) {
                    value = level.getValue();
                }
            }
            applyFaceLevel(mode, value);
        }
    }

    /** Reset: every feature of the face back to 0, as one undo step each. */
    void resetFace() {
        for (FaceLiteLevel.MODE mode : FaceLiteLevel.MODE.values()) {
            if (mode != FaceLiteLevel.MODE.INVALID) {
                applyFaceLevel(mode, 0);
            }
        }
        faceLiteEvent.getRedoUndoProxy().getUndoStack().clear();
        faceLiteEvent.getRedoUndoProxy().getRedoStack().clear();
        faceLiteEvent.getRedoUndoProxy().notifyListener();
        panel(SeekBarFragment.class).resetProgress();
    }

    /** The editor's shape (false) is drawn as triangles; the deformer's warp (true) by its indices. */
    @Override
    public void onMeshUpdated(boolean warp, Mesh mesh, List<int[]> indices) {
        int face = meshController.getSelectedTemplate();
        if (warp) {
            float[] positions = new float[mesh.getVertexCount() * 2], texture = new float[positions.length];
            for (int i = 0; i < mesh.getVertexCount(); i++) {
                putVertex(mesh.getVertex(i), positions, texture, i);
            }
            faceLiteEvent.setIndexData(indices);
            faceLiteEvent.setSmileTV(face, texture);
            faceLiteEvent.setSmilePV(face, positions);
        } else {
            List<Integer> triangles = mesh.getIndices();
            float[] positions = new float[triangles.size() * 2], texture = new float[positions.length];
            for (int i = 0; i < triangles.size(); i++) {
                putVertex(mesh.getVertex(triangles.get(i)), positions, texture, i);
            }
            faceLiteEvent.setFaceTV(face, texture);
            faceLiteEvent.setFacePV(face, positions);
        }
    }

    private static void putVertex(MeshVertex vertex, float[] positions, float[] texture, int i) {
        positions[i * 2] = vertex.point3D.x;
        positions[i * 2 + 1] = vertex.point3D.y;
        texture[i * 2] = vertex.position.x;
        texture[i * 2 + 1] = vertex.position.y;
    }

    @Override
    public void onEditUndo() {
        selectFaceMode(FaceLiteLevel.MODE.FACE_SMILE);
    }

    @Override
    public void onEditKeep() {
        selectFaceMode(FaceLiteLevel.MODE.FACE_SMILE);
    }

    @Override
    public void onEditReset() {
        selectFaceMode(FaceLiteLevel.MODE.FACE_JAW);
    }

    @Override
    public void onEditFaceWidth() {
        selectFaceMode(FaceLiteLevel.MODE.FACE_WIDTH);
    }

    @Override
    public void onEditOpen() {
        selectFaceMode(FaceLiteLevel.MODE.EYE_SIZE);
    }

    @Override
    public void onEditVisible() {
        selectFaceMode(FaceLiteLevel.MODE.EYE_SIZE);
    }

    @Override
    public void onEditNext() {
        selectFaceMode(FaceLiteLevel.MODE.EYE_HEIGHT);
    }

    @Override
    public void onEditHide() {
        selectFaceMode(FaceLiteLevel.MODE.EYE_LOCATION);
    }

    @Override
    public void onEditFinish() {
        selectFaceMode(FaceLiteLevel.MODE.EYE_ROTATE);
    }

    @Override
    public void onEditWait() {
        selectFaceMode(FaceLiteLevel.MODE.NOSE_BRIDGE);
    }

    @Override
    public void onEditExit() {
        selectFaceMode(FaceLiteLevel.MODE.NOSE_BRIDGE);
    }

    @Override
    public void onEditDone() {
        selectFaceMode(FaceLiteLevel.MODE.NOSE_BOTTOM);
    }

    @Override
    public void onEditTrim() {
        selectFaceMode(FaceLiteLevel.MODE.NOSE_POSITION);
    }

    @Override
    public void onEditCancel() {
        selectFaceMode(FaceLiteLevel.MODE.NOSE_SIZE);
    }

    @Override
    public void onEditBegin() {
        selectFaceMode(FaceLiteLevel.MODE.NOSE_TIP);
    }

    @Override
    public void onEditJump() {
        selectFaceMode(FaceLiteLevel.MODE.MOUTH_SIZE);
    }

    @Override
    public void onEditPaste() {
        selectFaceMode(FaceLiteLevel.MODE.MOUTH_SIZE);
    }

    @Override
    public void onEditSave() {
        selectFaceMode(FaceLiteLevel.MODE.MOUTH_WIDTH);
    }

    @Override
    public void onEditInit() {
        selectFaceMode(FaceLiteLevel.MODE.MOUTH_HEIGHT);
    }

    @Override
    public void onEditRedo() {
    }

    /** The bipolar slider: a face feature, or the stretch band. */
    @Override
    public void onFloatSet(float value) {
        if (progressMode == ProgressMode.FACE && faceLiteEvent != null) {
            setFaceLevel(value);
        } else if (progressMode == ProgressMode.STRETCH) {
            stretchView.setStretchProgress(value);
        }
    }

    // Card under the face tool: the first action resets the face, the second closes the tool.
    @Override
    public void onFirstAction() {
        if (faceLiteEvent != null) {
            resetFace();
        }
    }

    @Override
    public void onSecondAction() {
        if (progressMode == ProgressMode.RESHAPE) {
            reshapeSize = 0.1f;
        } else {
            openTool(ProgressMode.NONE);
        }
    }

    // Muscle and enlarge: the circle of the expand view pins a MuscleEvent, the slider sets its strength.
    MuscleEvent muscleEvent;
    ExpandView expandView;

    @Override
    public void onShapeAdd() {
        pinMuscle();
        panel(SeekBarFragment2.class).resetProgress();
    }

    void pinMuscle() {
        muscleEvent.pin(expandView.getCircleCenter(), expandView.getCircleRadius());
        expandView.saveState();
        markEdited();
    }

    /** Clear: takes back every muscle of the current group. */
    @Override
    public void onShapeClear() {
        for (int i = muscleEvent.getRedoUndoAnnouncer().undoCount(); i > 0; i--) {
            muscleEvent.undo();
        }
    }

    /** Group: keeps the muscles so far and starts a new group on top of them. */
    @Override
    public void onShapeGroup() {
        queue(muscleEvent = new MuscleEvent(stickerController.frameRenderer, (float) ratioLayout.getRatio()));
    }

    /** Muscle: the first mode bulges, the second shrinks. */
    boolean shrink;

    @Override
    public void onFirstModeSelected() {
        shrink = false;
    }

    @Override
    public void onSecondModeSelected() {
        shrink = true;
    }

    @Override
    public void onFloatReceive(float value) {
        float strength = shrink ? -Math.abs(value) : value;
        if (progressMode == ProgressMode.ENLARGE && expandView.hasChanged()) {
            pinMuscle();
        }
        if (muscleEvent.getRedoUndoAnnouncer().undoCount() > 0) {
            muscleEvent.bibibi(strength);
            markEdited();
        }
    }

    // Stretch: the band of the stretch view into a StretchEvent; each move is one undo step.
    StretchView stretchView;
    StretchEvent stretchEvent;
    boolean stretchStep;
    /** The photo's height before the band: the height the earlier bands left. */
    float stretchHeight;

    final StretchView.StretchListener stretchListener = new StretchView.StretchListener() {
        @Override
        public void onStretchStart(float[] textureVertices) {
            if (stretchEvent == null) {
                stretchEvent = new StretchEvent(stickerController.frameRenderer, stretchView.getPosVertex(), textureVertices);
                // the unstretched photo is the base the undo stack keeps
                stretchEvent.saveUndoRedoStatus(lastPhotoWidth, lastPhotoHeight, stretchEvent.getTextureVertex(),
                        stretchEvent.getPosVertex(), stretchEvent.getPosVertex());
                queue(stretchEvent);
            } else {
                // one stretch event a photo: a band, also in a later visit, builds on the height the earlier ones left
                stickerController.currentEvent = stretchEvent;
                stretchEvent.setTextureVertex(textureVertices);
            }
            stretchHeight = stretchEvent.getRedoUndoProxy().peek().getHeight();
            stretchStep = false;
        }

        @Override
        public void onStretchProgress(float[] vertices) {
            // The photo keeps its width; the middle 80% (the limit band, rows 0 and 6) grows with the band.
            float height = stretchHeight * (0.2f + vertices[1] - vertices[13]);
            stretchEvent.setPosVertex(vertices);
            if (stretchStep) {
                stretchEvent.getRedoUndoProxy().getUndoStack().pop();
            }
            stretchEvent.saveUndoRedoStatus(lastPhotoWidth, height, stretchEvent.getTextureVertex(), vertices, vertices);
            // committed: the next undo takes this step back
            stretchEvent.setTextureVertex(stretchView.getTextureVertex());
            stretchStep = true;
            markEdited();
        }

        @Override
        public void onStretchReset() {
            stretchStep = false;
        }

        @Override
        public void onLayoutComplete() {
        }
    };

    /** Stretch tabs: keep the stretch and start a new band, or take every stretch back. */
    @Override
    public void onLayerEnter() {
        stretchView.reset();
        panel(SeekBarFragment.class).resetProgress();
    }

    @Override
    public void onLayerTop() {
        for (int i = stretchEvent == null ? 0 : stretchEvent.getRedoUndoAnnouncer().undoCount(); i > 0; i--) {
            stretchEvent.undo();
        }
        stretchView.reset();
        panel(SeekBarFragment.class).resetProgress();
    }

    /** Cleaner styles: a touch cleans the spot, or brushes the effect over it. */
    boolean cleanerBrush;

    @Override
    public void onFirstStyleSelected() {
        cleanerBrush = false;
    }

    @Override
    public void onSecondStyleSelected() {
        cleanerBrush = true;
    }

    // Reshape: strokes push the mesh along the finger, or pull it back in restore mode.
    ReshapeEvent reshapeEvent;
    boolean reshapeRestore;
    float reshapeSize = 0.1f;

    @Override
    public void onEraserToggle(boolean isOriginMode) {
        reshapeRestore = isOriginMode;
    }

    @Override
    public void onReset() {
        for (int i = reshapeEvent.getRedoUndoAnnouncer().undoCount(); i > 0; i--) {
            reshapeEvent.undo();
        }
        stickerController.requestRender();
    }

    @Override
    public void onThirdAction() {
        reshapeSize = 0.15f;
    }

    @Override
    public void onFourthAction() {
        reshapeSize = 0.2f;
    }

    @Override
    public void onTypeSelected(String type) {
        reshapeRestore = false;
    }

    // Beauty: smooth is a brush, eye bags and teeth are found from the landmarks; the eraser paints the photo back.
    BeautyFragment beautyFragment;
    BeautyFragment.TYPE beautyType;
    GlQueneEvent beautyEvent;
    BaseMaskEvent eraserEvent;
    boolean erasing;

    void setBeautyType(BeautyFragment.TYPE type) {
        // a repeat tap on the tab keeps the event it put on; eye bags and teeth take the one already on the photo
        GlQueneEvent open = type == beautyType ? stickerController.getCurrentEvent() : null;
        for (GlQueneEvent event : stickerController.getEvents()) {
            if (type == BeautyFragment.TYPE.POUCH && event instanceof PouchEvent
                    || type == BeautyFragment.TYPE.TEETH && event instanceof TeethAutoEvent) {
                stickerController.currentEvent = open = event;
            }
        }
        beautyType = type;
        beautyFragment.setType(type);
        erasing = false;
        beautyEvent = open;
        onBeautyChanged();
    }

    @Override
    public void onSizeJump() {
        setBeautyType(BeautyFragment.TYPE.SMOOTH);
        intensitySeekBar.setRange(0, 100);
        intensitySeekBar.setProgress(60);
        intensitySeekBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSizeInit() {
        setBeautyType(BeautyFragment.TYPE.POUCH);
    }

    @Override
    public void onSizeBase() {
        setBeautyType(BeautyFragment.TYPE.TEETH);
    }

    /** The type tab: eye bags and teeth apply at once on every face; smooth waits for strokes. */
    @Override
    public void onBeautyChanged() {
        erasing = false;
        ArrayList<ArrayList<PointF>> faces = new ArrayList<>();
        if (faceDetList != null) {
            for (FaceDetEntity face : faceDetList) {
                faces.add(face.getFaceDetParentList());
            }
        }
        if (beautyType == BeautyFragment.TYPE.POUCH && !faces.isEmpty() && beautyEvent == null) {
            PouchEvent pouch = new PouchEvent(stickerController.frameRenderer, 0.6f);
            List<List<PointF>> bags = new ArrayList<>();
            for (ArrayList<PointF> points : faces) {
                // the lower lids, corner to corner: left 36, 41, 40, 39 and right 42, 47, 46, 45
                bags.add(Arrays.asList(points.get(36), points.get(41), points.get(40), points.get(39),
                        points.get(42), points.get(47), points.get(46), points.get(45)));
            }
            pouch.setPouchContent(bags);
            queueToken(beautyEvent = pouch);
            markEdited();
        } else if (beautyType == BeautyFragment.TYPE.TEETH && !faces.isEmpty() && beautyEvent == null) {
            TeethAutoEvent teeth = new TeethAutoEvent(stickerController.frameRenderer, 0.6f);
            List<List<PointF>> mouths = new ArrayList<>();
            for (ArrayList<PointF> points : faces) {
                mouths.add(points.subList(48, 60));
            }
            teeth.setTeethContent(mouths);
            queueToken(beautyEvent = teeth);
            markEdited();
        }
    }

    /** Left of the eraser: erase the effect (paint the photo back); right: paint the effect again. */
    @Override
    public void setEraserActive(boolean active) {
        erasing = active;
        if (active && eraserEvent == null) {
            queue(eraserEvent = new ClearMaskEvent(stickerController.frameRenderer));
        }
    }

    /** The sticker mode from before the erase brush, put back when it goes off. */
    StickerView.Mode stickerMode = StickerView.Mode.SIZE;

    /** The finger erases (true), or the touch layer goes away (false); while it erases, a stroke on a sticker goes to the touch layer. */
    void brushEraser(boolean active) {
        if (active && StickerView.mode != StickerView.Mode.ERASER) {
            stickerMode = StickerView.mode;
            StickerView.mode = StickerView.Mode.ERASER;
        } else if (!active && StickerView.mode == StickerView.Mode.ERASER) {
            StickerView.mode = stickerMode;
        }
        setEraserActive(active);
        showCanvasTool(active ? touchView : null);
        touchView.setMoveCallback(brushListener);
    }

    /** Brush strokes from the touch view: a stroke starts a path on the tool's event, each point adds a stamp. */
    final TouchView.OnMoveListener brushListener = new TouchView.OnMoveListener() {
        PointF last;

        @Override
        public void onPointCleared(float x, float y) {
            if (x < -1000) {
                last = null;
                return;
            }
            PointF point = new PointF(x, y);
            stroke(last, point);
            last = point;
        }

        @Override
        public void onPointChanged(float x, float y) {
            last = null;
            if (progressMode == ProgressMode.RESHAPE) {
                reshapeEvent.save();
            }
        }
    };

    /** One step of a stroke from the last point (null at its start) to this one. */
    void stroke(PointF last, PointF point) {
        List<PointF> start = new ArrayList<>(Collections.singletonList(point));
        float width = 0.05f / touchView.getParentScale();
        if (progressMode == ProgressMode.RESHAPE) {
            if (last != null) {
                reshapeEvent.mash(new PointF(last.x, last.y), new PointF(point.x, point.y), reshapeSize, reshapeRestore ? 0 : 1);
                stickerController.requestRender();
            }
        } else if (erasing || progressMode == ProgressMode.COLOR) {
            BaseMaskEvent mask = erasing ? eraserEvent : colorMaskEvent();
            // the mask is the current edit: undo takes its strokes back, the buttons show its counts
            stickerController.currentEvent = mask;
            if (last == null) {
                mask.newPath(0, width, point, start);
            } else {
                mask.addPoint(last, point);
            }
        } else if (progressMode == ProgressMode.BEAUTY && beautyType == BeautyFragment.TYPE.SMOOTH) {
            if (!(beautyEvent instanceof BrushEvent)) {
                queue(beautyEvent = new BrushEvent(stickerController.frameRenderer));
                // the first stroke takes the strength the bar shows
                setIntensity(intensitySeekBar.getProgress() / (float) intensitySeekBar.getMax());
            }
            BrushEvent brush = (BrushEvent) beautyEvent;
            if (last == null) {
                brush.newPath(5, width, point, start);
            } else {
                brush.addPoint(last, point);
            }
        } else {
            return;
        }
        markEdited();
    }

    ColorMaskEvent colorMask;
    /** In the colour tool: paint with the colour (true) or tint the selected beard, lens or sticker. */
    boolean colorBrush;

    @Override
    public void onFirstOptionSelected() {
        colorBrush = false;
        showCanvasTool(null);
    }

    @Override
    public void onSecondOptionSelected() {
        colorBrush = true;
        showCanvasTool(touchView);
        touchView.setMoveCallback(brushListener);
    }

    @Override
    public void onEraserToggled(boolean eraserMode) {
        setEraserActive(eraserMode);
        onSecondOptionSelected();
    }

    ColorMaskEvent colorMaskEvent() {
        if (colorMask == null) {
            queue(colorMask = new ColorMaskEvent(stickerController.frameRenderer));
            colorMask.setColor(colorAdapter.getSelectedColor());
        }
        return colorMask;
    }

    // Blemish cleaner: a touch with the magnifier marks a circle, the cleaner inpaints the circles.
    TouchView touchView;
    FilteringEvent filteringEvent;
    CleanerEvent cleanerEvent;
    TouchCallback touchCallback;
    final List<ESInpaintNode> cleanerNodes = new ArrayList<>();
    Bitmap photoBitmap;
    int lastPhotoWidth, lastPhotoHeight;

    void startCleaner() {
        cleanerBrush = false;
        queue(filteringEvent = new FilteringEvent(stickerController.frameRenderer));
        // the photo's one cleaner event comes with its first spot: an untouched cleaner leaves the save as it was
        touchCallback = new TouchCallback(this, magnifierPanel, magnifierPanel.getWidth(), 300, (float) ratioLayout.getRatio(),
                cleanerPointView, filteringEvent);
        showCanvasTool(touchView);
        touchView.setMoveCallback(new TouchView.OnMoveListener() {
            @Override
            public void onPointChanged(float x, float y) {
                touchCallback.onPointChanged(x, y);
                if (!cleanerBrush) {
                    clean(x, y);
                }
            }

            @Override
            public void onPointCleared(float x, float y) {
                touchCallback.onPointCleared(x, y);
            }
        });
    }

    /** Adds the circle at the touch (view 0..1, y up) in the photo's pixels and cleans again. */
    void clean(float x, float y) {
        float[] point = stickerController.getCoordinateMapper().map(new float[]{x, y});
        ESInpaintNode node = new ESInpaintNode();
        node.setBitmapWidth(photoBitmap.getWidth());
        node.setBitmapHeight(photoBitmap.getHeight());
        node.setPoint(new PointF(point[0] * photoBitmap.getWidth(), point[1] * photoBitmap.getHeight()));
        node.setRadio(0.03f / touchView.getParentScale() * photoBitmap.getWidth());
        if (cleanerEvent == null) {
            queue(cleanerEvent = new CleanerEvent(stickerController.frameRenderer, photoFile));
        }
        // the spot adds to the spots that the undo stack holds now, also after an undo or in a later visit
        @SuppressWarnings("unchecked")
        List<ESInpaintNode> nodes = ((RedoUndoProxy<List<ESInpaintNode>>) cleanerEvent.getRedoUndoAnnouncer()).getCurrent();
        cleanerNodes.clear();
        if (nodes != null) {
            cleanerNodes.addAll(nodes);
        }
        cleanerNodes.add(node);
        stickerController.currentEvent = cleanerEvent;
        cleanerEvent.doCleaner(cleanerNodes, photoBitmap, new CleanerStateCallback(touchCallback));
        markEdited();
    }

    // ---------- save and leave ----------

    /** Starts the background save of the photo with every edit; the receiver gets the result. */
    void save() {
        showLoading();
        File out = new File(getCacheDir(), "saved_" + System.currentTimeMillis() + ".png");
        TransformHelper transform = stickerController.frameRenderer.getTransform();
        RectF crop = transform.getSrcRect();
        Bundle params = ImageSaver.packArguments(null, 2048, photoFile, out, transform.getRotation(),
                new float[]{crop.left, crop.top, crop.right, crop.bottom}, stickerController.frameRenderer);
        TempSaverService.start(this, saveReceiver.taskName, bitmapProvider.getEntities(),
                filterCache.getMaterials() == null ? new ArrayList<FilterMaterialsInfoEntity>() : filterCache.getMaterials(), params, "save");
    }

    /** Puts a saved file into the album (a raw .der result becomes a PNG first) and scans it. */
    String saveToAlbum(String path) throws IOException {
        if (path.endsWith(".der")) {
            File png = new File(path.substring(0, path.length() - 4) + ".png");
            FileOutputStream out = new FileOutputStream(png);
            try {
                DerImageIo.loadDerBitmap(new File(path)).compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            path = png.getPath();
        }
        String albumPath = FileUtils.getInstance().saveImageToAlbum(path).getPath();
        MediaScanHelper.scanFile(this, new File(albumPath));
        return albumPath;
    }

    class SaveReceiver extends WaaaaSavReceiver {
        SaveReceiver(String task) {
            super(task);
        }

        @Override
        public void onSaved(final String path) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String album = null;
                    try {
                        album = saveToAlbum(path);
                    } catch (Exception e) {
                        Log.e("editor", "save", e);
                    }
                    final boolean saved = album != null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            unsaved = unsaved && !saved;
                            Toast.makeText(MainActivity.this, saved ? R.string.editor_saved : R.string.editor_save_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }

        @Override
        public void onError(String error) {
            Toast.makeText(MainActivity.this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinished() {
            hideLoading();
        }

        @Override
        public void onProgress(float progress) {
        }

        @Override
        public void onStart() {
            showLoading();
        }
    }

    /** With unsaved edits, asks before leaving; each time it asks is counted in the preferences. */
    @Override
    public void onBackPressed() {
        if (!unsaved) {
            finish();
            return;
        }
        PrefUtil.saveInt(KEY_COUNT_EDIT_CONFIRM, ResUtil.getPrefs("setting").getInt(KEY_COUNT_EDIT_CONFIRM, 0) + 1);
        new AlertDialog.Builder(this)
                .setTitle(R.string.editor_discard_title)
                .setPositiveButton(R.string.editor_discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.editor_keep, null)
                .show();
    }
}
