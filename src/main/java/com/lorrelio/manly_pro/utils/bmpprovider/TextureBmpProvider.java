/*
 * Serves texture bitmaps to the renderer by integer frame id. Frames are registered from a
 * constructor list, from addUri or from saveFrame. addUri and saveFrame decode the image at once,
 * cache it under "texture_" plus the id, and append an entity recording its source. loadFrame
 * checks that cache first and otherwise reloads from the entity's URI, caching any result it gets.
 */
package com.lorrelio.manly_pro.utils.bmpprovider;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.annotation.WorkerThread;

import cn.beltevo.slamtexture.render.DerImageIo;
import cn.beltevo.slamtexture.render.FrameBitmapSource;

import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.common.FileUtils;
import com.lorrelio.manly_pro.common.ResUtil;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TextureBmpProvider implements FrameBitmapSource {
	/**
	 * findEntity scans this list in order; duplicate ids are allowed, and the first match wins.
	 */
	private final ArrayList<TextureBmpEntity> entities = new ArrayList<>();
	private final LruCache bitmapCache;

	public TextureBmpProvider(List<TextureBmpEntity> entities) {
		this.entities.addAll(entities);
		// Picasso's LruCache sized from the app context, so a frame may be evicted and later
		// reloaded by loadFrame.
		this.bitmapCache = new LruCache(ResUtil.getAppContext());
	}

	private TextureBmpEntity findEntity(int frameIdx) {
		for (int i = 0; i < this.entities.size(); i++) {
			if (this.entities.get(i).getId() == frameIdx) {
				return this.entities.get(i);
			}
		}
		// An unknown id gets a blank entity instead of null, so loadFrame can call getUri()
		// without a null check.
		return new TextureBmpEntity();
	}

	@Override
	public Bitmap loadFrame(int frameIdx) {
		if (this.bitmapCache != null && this.bitmapCache.get("texture_" + frameIdx) != null) {
			return this.bitmapCache.get("texture_" + frameIdx);
		}
		TextureBmpEntity frameDetail = this.findEntity(frameIdx);

		Bitmap bitmap = null;

		if (frameDetail.getUri() != null) {
            if (frameDetail.getUri().toString().startsWith("file:///android_asset/")) {
                try {
                    RequestCreator request = Picasso.with(ManlyApplication.getAppContext()).load(frameDetail.getUri());
                    // Bounds the decode to 3072 by 3072, keeping the aspect ratio and never
                    // enlarging: a 6000x4000 asset comes back as 3072x2048, while a 1000x800 one
                    // stays as it is.
                    request.resize(2 * 1536, 2 * 1536);
                    request.centerInside();
                    request.onlyScaleDown();
                    bitmap = request.get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // A URI that is not an asset is resolved to a file path, and a DER file found for
                // that path is decoded in preference to the image.
                String path = FileUtils.getInstance().getFilePathFromUri(frameDetail.getUri());
                File f = new File(path);
                if (DerImageIo.findDerFile(f) != null) {
                    bitmap = DerImageIo.loadDerBitmap(DerImageIo.findDerFile(f));
                } else {
                    bitmap = FileUtils.getInstance().loadScaledBitmap(frameDetail.getUri());
                }
            }
            // Only successful loads are cached, so a failing frame is retried and returns null on
            // every call.
            if (bitmap != null) {
                this.bitmapCache.set("texture_" + frameIdx, bitmap);
            }
        }
        return bitmap;
    }

    public TextureBmpProvider() {
        this.bitmapCache = new LruCache(ResUtil.getAppContext());
    }

    public int addUri(Uri uri) {
        // The task passed here throws on the main thread, because the Picasso get() below blocks.
        ManlyApplication.runWithToast(new ManlyApplication.ToastTask() {
            @Override
            public String toast() {
                return "debug crash";
            }

            @Override
            public void run() {
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    throw new RuntimeException("you asshole");
                }
            }
        });
        // The id is the URI's hashCode, so adding the same URI twice overwrites its cache entry
        // and appends a second entity with that id.
        int frameId = uri.hashCode();
        Bitmap bitmap = null;
        try {
            RequestCreator request = Picasso.with(ManlyApplication.getAppContext()).load(uri);
            request.resize(2 * 1536, 2 * 1536);
            request.centerInside();
            request.onlyScaleDown();
            bitmap = request.get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            this.bitmapCache.set("texture_" + frameId, bitmap);
        } else {
            return -1;
        }
        TextureBmpEntity bitmapEntity = new TextureBmpEntity();
        bitmapEntity.setId(frameId);
        bitmapEntity.setPackageName(null);
        bitmapEntity.setUri(uri);
        this.entities.add(bitmapEntity);
        return frameId;
    }

    @Override
    @WorkerThread
    public int saveFrame(File file, int maxWidth, int maxHeight) {
        // Non-positive limits fall back to 3072; for example saveFrame(f, 0, 1080) bounds the
        // decode to 3072 by 1080.
        if (maxWidth <= 0)
            maxWidth = 2 * 1536;
        if (maxHeight <= 0)
            maxHeight = 2 * 1536;
        int frameId = file.getAbsoluteFile().hashCode();
        Bitmap bitmap = null;

        // A DER file found for the input is decoded instead, without the size limits.
        if (DerImageIo.findDerFile(file) != null) {
            bitmap = DerImageIo.loadDerBitmap(DerImageIo.findDerFile(file));
        } else {
            try {
                RequestCreator request = Picasso.with(ManlyApplication.getAppContext()).load(file);
                request.resize(maxWidth, maxHeight);
                request.centerInside();
                request.onlyScaleDown();
                bitmap = request.get();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // a missing bitmap only gives -1 outside debug builds
        if (bitmap != null || ManlyApplication.isDebug()) {
            this.bitmapCache.set("texture_" + frameId, bitmap);
        } else {
            return -1;
        }
        TextureBmpEntity bitmapEntity = new TextureBmpEntity();
        bitmapEntity.setId(frameId);
        bitmapEntity.setPackageName(null);
        // Both the path and a file URI are stored, so loadFrame can reload this frame through its
        // non-asset branch after eviction.
        bitmapEntity.setPath(file.getAbsolutePath());
        bitmapEntity.setUri(Uri.fromFile(file));
        this.entities.add(bitmapEntity);
        return frameId;
    }

    public ArrayList<TextureBmpEntity> getEntities() {
        return this.entities;
    }
}
