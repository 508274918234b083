/*
 * An ImageView that switches between two drawable resources for a light or dark look.
 * setImageResources only stores the ids, so it must come before setLight, which applies them. In
 * light mode setLight also tints by selection state, and in dark mode it clears the tint.
 */
package com.lorrelio.manly_pro.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.ResUtil;

public class ThemeImageView extends ImageView {
	/**
	 * Starts true, but no image is applied until setLight is called.
	 */
	private boolean light = true;
	
	private int lightResId;
	private int darkResId;
	

	public ThemeImageView(Context context) {
		super(context);
	}

	public boolean isLight() {
		return light;
	}

	public void setLight(boolean light) {
		this.light = light;
		
		if (isLight()) {
			setImageResource(lightResId);
			// Selection is read only here, so a later selection change does not re-tint until
			// setLight runs again.
			if (isSelected()) {
				setColorFilter(ResUtil.getColor(R.color.d8));
			} else {
				setColorFilter(ResUtil.getColor(R.color.a4));
			}
			
		} else {
			setImageResource(darkResId);
			setColorFilter(null);
		}
		
	}
	
	/**
	 * The dark id comes first; nothing changes on screen until the next setLight.
	 */
	public void setImageResources(int dark, int light) {
		this.lightResId = light;
		this.darkResId = dark;
	}
	
	public ThemeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThemeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(21)
	public ThemeImageView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	} 
}
