/*
 * Resolves an integer filter id to a GPU image filter for the renderer. Three built-in ids, the
 * hashCodes of fixed strings, build new filters from bundled assets. Any other id is looked up in
 * the list given to setMaterials and built by FilterLoader. Those material filters are remembered
 * only through weak references, so a filter still held elsewhere is reused and a collected one is
 * rebuilt.
 */
package com.lorrelio.manly_pro.utils.bmpprovider;

import android.graphics.BitmapFactory;

import cn.beltevo.gpuimageplus.filter.BeautyFilter;
import cn.beltevo.gpuimageplus.filter.LutFilter;
import cn.beltevo.gpuimageplus.filter.ShadowFilter;
import cn.beltevo.slamtexture.render.FilterProvider;

import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.utils.data_service.FilterMaterialsInfoEntity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterCache implements FilterProvider {
	private ArrayList<FilterMaterialsInfoEntity>                materials;
	/**
	 * Keyed by filter id; the values are weak, so this map alone never keeps a filter alive.
	 */
	private Map<Integer, WeakReference<GPUImageFilter>>         filterCache;

	public FilterCache() {
		if (this.filterCache == null) {
			this.filterCache = new HashMap<>();
		}
	}

	public ArrayList<FilterMaterialsInfoEntity> getMaterials() {
		return this.materials;
	}

	public void setMaterials(ArrayList<FilterMaterialsInfoEntity> materials) {
		this.materials = materials;
	}

	@Override
	public GPUImageFilter getFilter(int filterId) {
		WeakReference<GPUImageFilter> wefilter = this.filterCache.get(filterId);
		GPUImageFilter tFilter = null;
		if (wefilter != null) {
			tFilter = wefilter.get();
		}
		if (tFilter != null) {
			return tFilter;
		}

		// Built-in ids are compared with String.hashCode(), so callers must pass that same hash;
		// these filters are made anew on each call and never stored in filterCache.
		if (filterId == "beauty".hashCode()) {
			return new BeautyFilter();
		}
		if (filterId == "Polishing".hashCode()) {
			jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter filter = new LutFilter();
			// If the asset cannot be opened, the error is printed and the filter comes back with
			// no bitmap set.
			try (InputStream in = ResUtil.getResources().getAssets().open("muscal_enhance_lut.png")) {
				filter.setBitmap(BitmapFactory.decodeStream(in));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return filter;
		}
		if (filterId == "shadow".hashCode()) {
			jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter filter = new ShadowFilter();
			try (InputStream in = ResUtil.getResources().getAssets().open("shadow_enhance_lut.jpg")) {
				filter.setBitmap(BitmapFactory.decodeStream(in));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return filter;
		}

		// setMaterials must have been called before an unlisted id reaches here; the first
		// material whose uniqueID equals the id is used, and no match returns null.
		for (FilterMaterialsInfoEntity filter : this.materials) {
			if (filter.uniqueID == filterId) {
				GPUImageFilter filterObj = FilterLoader.createFilter(filter.getFilterEntity());
				this.cacheFilter(filterId, filterObj);
				return filterObj;
			}
		}
		return null;
	}

	public void cacheFilter(int filterId, GPUImageFilter filterObj) {
		// Id 0 is skipped, so a filter for id 0 is rebuilt on every lookup.
		if (filterId == 0) {
			return;
		}
		this.filterCache.put(filterId, new WeakReference<>(filterObj));
	}
}
