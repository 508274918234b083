/*
 * Runs the launch screen: it counts launches per day, starts background threads that copy bundled
 * assets into app storage (material images, a face data file, two body images, video first frames)
 * and load the sticker configs, then waits for storage permission before moving on to the home
 * screen. Navigation is driven by three flags. startSplashTimer schedules a 3000 ms timer that
 * sets timeUp and posts jumpToHome to the main thread, onPause blocks that jump, and onResume
 * performs it if the timer has already fired. jumpToHome is synchronized and sets jumped, so it
 * starts HomeActivity at most once per splash. Nothing waits for the copy threads, so home can
 * open before they finish.
 */
package com.lorrelio.manly_pro.logo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.alphatech.ManlyAndroid.R;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.common.EventBus;
import com.lorrelio.manly_pro.common.FileDownloader;
import com.lorrelio.manly_pro.common.FileUtils;
import com.lorrelio.manly_pro.common.PrefUtil;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.materials.MaterialsRepository;
import com.lorrelio.manly_pro.entity.VideoCourseEntity;
import com.lorrelio.manly_pro.extras.StickerConfigLoadedEvent;
import com.lorrelio.manly_pro.home.HomeConfigManager;
import com.lorrelio.manly_pro.home.HomeActivity;
import com.lorrelio.manly_pro.home.MediaUpdateService;
import com.lorrelio.manly_pro.utils.analytic.AnalyticActivity;
import com.lorrelio.manly_pro.utils.data_service.LocalMaterialInfoEntity;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;
import com.lorrelio.manly_pro.utils.showme.BillingManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Splash screen. It records the launch, starts background copies of bundled assets, and asks for
 * storage permission. Once both storage permissions are granted, it opens HomeActivity 3000 ms
 * later.
 */
public class LogoActivity extends AnalyticActivity {
    /**
     * True between onPause and onResume. While it is set, neither the timer path nor the resume
     * path may start home.
     */
    private boolean paused = false;
    /**
     * Set once HomeActivity has been started, so a second trigger from the timer or from onResume
     * becomes a no-op.
     */
    private boolean jumped = false;
    /** Set when the splash timer fires; a splash resumed after it goes on to home. */
    private volatile boolean timeUp = false;
    /**
     * Assigned on the worker thread in startSplashTimer. It is created as a daemon timer, so a
     * pending task does not keep the process alive.
     */
    private Timer splashTimer;

    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] as READ and grantResults[1]
     * as WRITE, matching the array built in requestStoragePermissions.
     */
    private static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };


    /**
     * Copies the bundled image of every beard, abs, chest and hair material to the location
     * FileDownloader derives from the material's originalUrl, on a background thread.
     */
    private void copyMaterialAssets() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AssetManager asset = ManlyApplication.app.getAssets();
                    List<MaterialsInfoEntity> originMaterials = new ArrayList<>();
                    originMaterials.addAll(MaterialsRepository.getInstance().getBeardMaterials());
                    originMaterials.addAll(MaterialsRepository.getInstance().getAbsMaterials());
                    originMaterials.addAll(MaterialsRepository.getInstance().getChestMaterials());
                    originMaterials.addAll(MaterialsRepository.getInstance().getHairMaterials());
                    // A single try wraps the whole loop, so the first asset that fails to open or
                    // save stops the copies for every later material.
                    for (int i = 0; i < originMaterials.size(); i++) {
                        String originalUrl = originMaterials.get(i).originalUrl;
                        // The asset path is originalUrl with its first 22 characters removed. The
                        // full originalUrl is still passed to saveToFile to choose the
                        // destination.
                        InputStream inputStream = asset.open(originalUrl.substring(22));
                        FileDownloader.saveToFile(inputStream, originalUrl);

                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Copies the facenode.dat asset to FileUtils.getFaceNodeFilePath() once, on a background
     * thread.
     */
    private void copyFaceNodeData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(FileUtils.getFaceNodeFilePath());
                // Both checks must pass to skip the copy. A file that exists without the flag is
                // treated as a partial copy and is overwritten.
                if (file.exists() && PrefUtil.isFaceFileCopied()) return;
                // The flag is cleared before writing and set only after flush. A copy interrupted
                // by an exception or a killed process therefore leaves the flag false and is
                // redone on the next launch.
                PrefUtil.setFaceFileCopied(false);
                AssetManager asset = ManlyApplication.app.getAssets();
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = asset.open("facenode.dat");
                    out = new FileOutputStream(file);
                    // Streams in 8 KB chunks. read returns -1 at end of stream, and each write
                    // uses only the count actually read.
                    byte[] bytes = new byte[8192];
                    int read;
                    while ((read = in.read(bytes)) != -1) {
                        out.write(bytes, 0, read);
                    }
                    out.flush();
                    PrefUtil.setFaceFileCopied(true);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Reads the course list from video/config.json and saves one frame of each course video as a
     * bitmap named after the video, in the first-frame directory.
     */
    private void saveVideoCourseFirstFrames() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever mediaMeta = new MediaMetadataRetriever();
                String filePath = FileUtils.getVideoFirstFrameDir();
                JsonReader reader = null;
                try {
                    InputStream inputStream = getAssets().open("video/config.json");
                    reader = new JsonReader(new InputStreamReader(inputStream));
                    Gson gson = new Gson();
                    // Gson returns null for an empty document, which the check below handles by
                    // saving nothing.
                    ArrayList<VideoCourseEntity> videoCourseEntities = gson.fromJson(reader, new TypeToken<ArrayList<VideoCourseEntity>>() {
                    }.getType());
                    if (videoCourseEntities != null) {
                        for (int i = 0; i < videoCourseEntities.size(); i++) {
                            String path = "video/" + videoCourseEntities.get(i).getVideoPath();
                            // openFd gives the video's descriptor plus its start offset and length
                            // inside the packaged assets. The retriever needs all three to read
                            // just that video.
                            AssetFileDescriptor fileDescriptor = ManlyApplication.getAppContext().getAssets().openFd(path);
                            mediaMeta.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                            // The descriptor is closed right after setDataSource, before the frame
                            // is grabbed. One retriever instance is reused for every video and
                            // released once in the finally block.
                            fileDescriptor.close();
                            Bitmap bitmap = mediaMeta.getFrameAtTime();
                            FileUtils.getInstance().saveBitmap(filePath, videoCourseEntities.get(i).getVideoName(), bitmap);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        mediaMeta.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void runHomeDataTask() {
        // Loads the home screen's cached config through a new HomeConfigManager.
        new HomeConfigManager().loadCachedConfig();
    }

    /**
     * Keeps two counters in the launch_count prefs: "count" counts launches on the current day and
     * "launch" counts all launches. For example, with count 2 and launch 7, a second launch on the
     * stored date gives count 3 and launch 8, while the first launch on a new date gives count 1
     * and launch 8 and stores that date.
     */
    private void recordLaunchCount() {
        // The yyyyMMdd format compares calendar days in the device's default time zone, so the day
        // boundary is local midnight.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        SharedPreferences prefs = ResUtil.getPrefs("launch_count");
        String lastDate = prefs.getString("date", "");
        Log.e("msc", today + "   " + lastDate);
        if (lastDate.equals(today)) {
            prefs.edit()
                    .putInt("count", prefs.getInt("count", 0) + 1)
                    .putInt("launch", prefs.getInt("launch", 0) + 1)
                    .apply();
        } else {
            prefs.edit()
                    .putString("date", today)
                    .putInt("launch", prefs.getInt("launch", 0) + 1)
                    .putInt("count", 1)
                    .apply();
        }
    }

    /**
     * Annotated with request code 6666 so EasyPermissions can call this method again after that
     * request is granted. It is also called directly from onCreate and after the code 1 grant.
     */
    @AfterPermissionGranted(6666)
    public void createVideoCourseFirstFrameTask() {
        boolean hasPermission = hasStoragePermission();
        if (hasPermission) {
            saveVideoCourseFirstFrames();
        } else {
            // Uses a separate request code (6666) from requestStoragePermissions (1). Its result
            // falls through to the default branch of onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, getString(R.string.hl), 6666, storagePermissions);
        }
    }

    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(this, storagePermissions);
    }

    /**
     * Copies manly_body3.jpg to manchest.jpg and manly_body1.jpg to manabs.jpg in the image
     * directory, each only if the target is absent.
     */
    private void copyBodyAndAbsImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetManager asset = ManlyApplication.app.getAssets();
                File chest = new File(FileUtils.getInstance().getImageDir(activity), "manchest.jpg");
                if (!chest.exists()) {
                    // Writes to a timestamped temp file and renames it only after a full copy.
                    // That way the final name, which the existence check relies on, never points
                    // at a half-written image.
                    File file = new File(FileUtils.getInstance().getImageDir(activity), "manlyctemp" + System.currentTimeMillis());
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = asset.open("manly_body3.jpg");
                        out = new FileOutputStream(file);
                        byte[] bytes = new byte[8192];
                        int read;
                        while ((read = in.read(bytes)) != -1) {
                            out.write(bytes, 0, read);
                        }
                        out.flush();
                        file.renameTo(chest);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                File abs = new File(FileUtils.getInstance().getImageDir(activity), "manabs.jpg");
                // Same temp-then-rename sequence as the chest image, run independently. A failure
                // in the first copy does not stop this one.
                if (!abs.exists()) {
                    File file = new File(FileUtils.getInstance().getImageDir(activity), "manlyatemp" + System.currentTimeMillis());
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = asset.open("manly_body1.jpg");
                        out = new FileOutputStream(file);
                        byte[] bytes = new byte[8192];
                        int read;
                        while ((read = in.read(bytes)) != -1) {
                            out.write(bytes, 0, read);
                        }
                        out.flush();
                        file.renameTo(abs);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Asks the consent SDK for an update of the user's consent status. Both the result and any
     * failure message are only logged.
     */
    private void requestConsentInfo() {
        String publisherId = "YOUR_PUBLISHER_ID";
        String[] pubIds = {publisherId};
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);

        consentInformation.requestConsentInfoUpdate(pubIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                Log.e("msc", consentStatus.name());
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                // User's consent status failed to update.
                Log.e("msc", s);
            }
        });
    }

    private void initEmptyState() {
    }

    /**
     * The order here: count the launch first, set the layout, start the background copies, then
     * request permissions. The splash timer starts only after permission is confirmed.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordLaunchCount();
        initEmptyState();

        requestConsentInfo();


        setContentView(R.layout.a5);

        BillingManager.getInstance().connect();

        copyMaterialAssets();
        copyFaceNodeData();
        // These copy and loader calls each start their own thread and return at once.
        copyBodyAndAbsImages();//把男性图片和腹肌资源复制到指定目录
        loadStickerConfigs(this);//切图目录

        // Both this call and the next may raise a permission request when storage access is
        // missing, using codes 1 and 6666.
        requestStoragePermissions();
        createVideoCourseFirstFrameTask();//生成首帧图片
        runHomeDataTask();
        // Sets this counter back to 0 on every launch.
        PrefUtil.saveInt("key_count_edit_confirm", 0);

    }


    /**
     * If both storage permissions are already held, the timer starts at once. Otherwise the timer
     * waits for the code 1 result in onRequestPermissionsResult.
     */
    public void requestStoragePermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startSplashTimer();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Starts the media update service when read access is available, then schedules the jump to
     * home 3000 ms later.
     */
    public void startSplashTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int sdkInt = Build.VERSION.SDK_INT;
                // Below Android M, runtime checks do not apply, so agree is true. From M on, it
                // depends on READ_EXTERNAL_STORAGE alone.
                boolean agree = sdkInt < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (agree) {
                    MediaUpdateService.start(activity, true);
                }
                splashTimer = new Timer(true);
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // timeUp is set even when paused, so a later onResume can finish the jump
                        // that was blocked here.
                        timeUp = true;
                        if (!paused && !jumped) {
                                // Runs on the timer thread, so the jump is handed to the main
                                // thread instead of starting the activity here.
                                jumpToHomeLater("thread");
                        }
                    }
                };
                splashTimer.schedule(timerTask, 3000);
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Both entries must be granted. On a denial no timer is started, so the splash
                // stays open.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startSplashTimer();
                    // Re-run so the first frames are saved now that storage access is granted.
                    createVideoCourseFirstFrameTask();
                    for (int i = 0; i < permissions.length; i++) {
                        Log.e("LogoActivity", "onRequestPermissionsResult: " + permissions[i] + "," + "申请结果 " + grantResults[i]);
                    }
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                    Log.e("LogoActivity", "onRequestPermissionsResult: =====>");
                }

                break;

            default:
                // Any other request code, including EasyPermissions' 6666, goes to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Blocks the timer's pending jump while the activity is in the background.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Covers a timer that fired while paused. Without this, the splash would stay open forever
        // after being backgrounded during the countdown.
        if (timeUp) {
            jumpToHome("resume");
        }
    }

    /**
     * Synchronized, and checks then sets jumped, so a timer post and onResume reaching here
     * together start HomeActivity only once. The from argument is not used in the body.
     */
    private synchronized void jumpToHome(String from) {
        if (paused || jumped) return;
        jumped = true;
        HomeActivity.start(this, 5588);
        finish();
    }

    private void jumpToHomeLater(final String from) {
        postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // Paused is checked again on the main thread because the activity may have paused
                // between the timer firing and this post running.
                if (!paused)
                    jumpToHome(from);
            }
        }, 0);
    }

    /**
     * Opens the splash again, which reloads the bundled sticker configs.
     */
    public static void start(Activity activity) {
        // Launches the splash with a plain intent and no extras.
        activity.startActivity(new Intent(activity, LogoActivity.class));
    }

    /**
     * 读取本地贴纸资源的配置文件
     *
     * @param context
     */
    public static void loadStickerConfigs(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    is = context.getAssets().open("sticker/chest/config.json");
                } catch (IOException e) {
                    e.printStackTrace();
                    ManlyApplication.runWithToast(new ManlyApplication.ToastTask() {
                        @Override
                        public void run() {
                            throw new RuntimeException("config.json is missing");
                        }

                        @Override
                        public String toast() {
                            return "config.json is missing";
                        }
                    });
                }

                Gson gson = new Gson();
                JsonReader jsonReader = new JsonReader(new InputStreamReader(is));
                Type listType = new TypeToken<ArrayList<LocalMaterialInfoEntity>>() {
                }.getType();
                // Clears before adding, so a repeat load replaces the list instead of appending
                // duplicates.
                ManlyApplication.localMaterials.clear();
                ManlyApplication.localMaterials.addAll((ArrayList<LocalMaterialInfoEntity>) gson.fromJson(jsonReader, listType));
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    is = context.getAssets().open("sticker/abs/config.json");
                } catch (IOException e) {
                    is = null;
                    e.printStackTrace();
                    ManlyApplication.runWithToast(new ManlyApplication.ToastTask() {
                        @Override
                        public void run() {
                            throw new RuntimeException("config.json is missing");
                        }

                        @Override
                        public String toast() {
                            return "config.json is missing";
                        }
                    });
                }

                gson = new Gson();
                jsonReader = new JsonReader(new InputStreamReader(is));
                listType = new TypeToken<ArrayList<LocalMaterialInfoEntity>>() {
                }.getType();
                ManlyApplication.downloadedMaterials.clear();
                ManlyApplication.downloadedMaterials.addAll((ArrayList<LocalMaterialInfoEntity>) gson.fromJson(jsonReader, listType));
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Posted only after both lists are filled, so subscribers can read either list
                // once this event arrives.
                EventBus.getInstance().post(new StickerConfigLoadedEvent());
            }
        }).start();
    }
}
