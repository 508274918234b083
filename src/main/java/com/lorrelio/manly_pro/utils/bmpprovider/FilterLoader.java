/*
 * Builds GPU image filters from FilterEntity records. createFilter chooses by type. Type 1 reads
 * an encrypted stream, opened from the entity's file when it has one and otherwise from the app's
 * assets at its url. Any other type builds a LUT filter whose bitmap Picasso loads from the file.
 * IOExceptions are printed, leaving a null filter or a LUT filter without a bitmap.
 */
package com.lorrelio.manly_pro.utils.bmpprovider;

import android.graphics.Bitmap;

import cn.beltevo.gpuimageplus.filter.EncryptedFilter;
import cn.beltevo.gpuimageplus.filter.LutFilter;

import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.utils.data_service.FilterMaterialsInfoEntity;
import com.squareup.picasso.Picasso;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterLoader {
	/**
	 * Six built-in materials with ids 1000000 to 1000005, filled once when the class loads: five
	 * point at .avc assets and one at a .png.
	 */
	private final static List<FilterMaterialsInfoEntity> defaultMaterials = new ArrayList<>();

	static {
		defaultMaterials.add(new FilterMaterialsInfoEntity(1000000, "B1", "filter/C1.avc"));
		defaultMaterials.add(new FilterMaterialsInfoEntity(1000001, "B2", "filter/C4.avc"));
		defaultMaterials.add(new FilterMaterialsInfoEntity(1000002, "B3", "filter/C5.avc"));
		defaultMaterials.add(new FilterMaterialsInfoEntity(1000003, "B4", "filter/C6.avc"));
		defaultMaterials.add(new FilterMaterialsInfoEntity(1000004, "B5", "filter/C38.avc"));
		defaultMaterials.add(new FilterMaterialsInfoEntity(1000005, "B6", "filter/filter13.png"));
	}

	/**
	 * Returns null when no stream can be opened, so createFilter may also return null. The filter
	 * reads the whole stream in load, and the stream is closed after that.
	 */
	private static EncryptedFilter createStreamFilter(FilterEntity entity) {
		InputStream in = null;
		try {
			in = openStream(entity);
		} catch (IOException e) {
			e.printStackTrace();
		}
		EncryptedFilter rst = null;
		if (in != null) {
			rst = new EncryptedFilter();
			rst.load(in);
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return rst;
	}

	public static InputStream openStream(FilterEntity filterEntity) throws IOException {
		if (filterEntity == null) {
			return null;
		}
		// A file takes precedence over a url. An entity with neither yields null, which
		// createStreamFilter turns into a null filter.
		if (filterEntity.getFile() != null) {
			return openFileStream(filterEntity);
		} else if (filterEntity.getUrl() != null) {
			return openAssetStream(filterEntity);
		}
		return null;
	}

	private static InputStream openAssetStream(final FilterEntity filterEntity) throws IOException {
		if (filterEntity == null) {
			return null;
		}
		// The task given here throws when the entity has a file, because this path only reads
		// assets.
		ManlyApplication.runWithToast(new ManlyApplication.ToastTask() {
			@Override
			public String toast() {
				return "debug crash";
			}

			@Override
			public void run() {
				if (filterEntity.getFile() != null) {
					throw new RuntimeException("not a asset filter");
				}
			}
		});
		// The url is a path inside the app's assets, such as "filter/C1.avc".
		return ManlyApplication.getAppContext().getAssets().open(filterEntity.getUrl());
	}

	private static InputStream openFileStream(FilterEntity filterEntity) throws IOException {
		if (filterEntity == null) {
			return null;
		}
		return new FileInputStream(filterEntity.getFile());
	}

	public static GPUImageFilter createFilter(FilterEntity entity) {
		if (entity == null) {
			return null;
		}

		// Any type other than 1 goes to the LUT path, and loadLutBitmap throws for anything but 0,
		// so a type of 2 ends in a RuntimeException.
		if (entity.getType() == 1) {
			return createStreamFilter(entity);
		} else {
			return createLutFilter(entity);
		}
	}

	private static LutFilter createLutFilter(FilterEntity entity) {
		LutFilter filter = new LutFilter();
		Bitmap in = loadLutBitmap(entity);
		filter.setBitmap(in);
		return filter;
	}

	private static Bitmap loadLutBitmap(FilterEntity entity) {
		if (entity == null) {
			return null;
		}
		if (entity.getType() != 0) {
			throw new RuntimeException("it is not a lut filter");
		}
		Bitmap bmp = null;
		try {
			// Picasso's get() loads synchronously, so this must run off the main thread. A failed
			// load gives the filter a null bitmap.
			bmp = Picasso.with(ManlyApplication.getAppContext()).load(entity.getFile()).get();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

}
