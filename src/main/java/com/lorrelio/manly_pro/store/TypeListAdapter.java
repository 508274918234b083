/*
 * Adapter that shows a list of type rows, each keyed by its description string, which picks its
 * title, subtitle and icon from three maps filled once at construction. addItems appends only
 * entries whose description is one of nine known keys. Highlighting has two modes controlled by
 * selectedPosition. Before any tap, the row matching defaultType is highlighted, or row 0 when
 * defaultType is null or empty. After a tap, the tapped position is stored, the listener gets its
 * description, and every row is rebound so only that row stays highlighted.
 */
package com.lorrelio.manly_pro.store;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.utils.data_service.TypeInfoEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeListAdapter extends RecyclerView.Adapter<TypeListAdapter.TypeViewHolder> {

	private List<TypeInfoEntity> items = new ArrayList<>();

	/**
	 * -1 means no row has been tapped yet, which makes onBindViewHolder highlight from defaultType
	 * instead of from this position.
	 */
	private int selectedPosition = -1;
	private final String defaultType;

	private SelectionListener listener;
	private Map icons;
	private HashMap titles;
	private HashMap subtitles;

	public TypeListAdapter(Context context, SelectionListener listener, String defaultType) {
		this.listener = listener;
		this.defaultType = defaultType;
		initMaps(context);
	}

	@Override
	public int getItemCount() {
		// The list is created at field initialisation and only appended to, so this returns
		// items.size(), or 0 when the list is empty.
		return items != null && items.size() > 0 ? items.size() : 0;
	}

	@Override
	public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.d4, parent, false);
		return new TypeViewHolder(view);
	}

	/**
	 * The keys here must be the same strings addItems accepts; a description missing from titles
	 * or subtitles makes get return null for that row's text.
	 */
	private void initMaps(Context context) {
		icons = new HashMap();
		icons.put("abs", R.drawable.qq);
		icons.put("chest", R.drawable.qt);
		icons.put("tattoo", R.drawable.qx);
		icons.put("ColorLens", R.drawable.qv);
		icons.put("beard", R.drawable.qs);
		icons.put("accessories", R.drawable.qr);
		icons.put("hair", R.drawable.qu);
		icons.put("filter", R.drawable.qo);
		icons.put("Overlay", R.drawable.qw);

		titles = new HashMap();
		titles.put("abs", context.getResources().getString(R.string.a4));
		titles.put("chest", context.getResources().getString(R.string.bd));
		titles.put("tattoo", context.getResources().getString(R.string.j_));
		titles.put("ColorLens", context.getResources().getString(R.string.bl));
		titles.put("beard", context.getResources().getString(R.string.al));
		titles.put("accessories", context.getResources().getString(R.string.a7));
		titles.put("hair", context.getResources().getString(R.string.ex));
		titles.put("filter", context.getResources().getString(R.string.eg));
		titles.put("Overlay", context.getResources().getString(R.string.fz));

		subtitles = new HashMap();
		subtitles.put("abs", context.getResources().getString(R.string.a6));
		subtitles.put("chest", context.getResources().getString(R.string.bf));
		subtitles.put("tattoo", context.getResources().getString(R.string.ja));
		subtitles.put("ColorLens", context.getResources().getString(R.string.bm));
		subtitles.put("beard", context.getResources().getString(R.string.am));
		subtitles.put("accessories", context.getResources().getString(R.string.a8));
		subtitles.put("hair", context.getResources().getString(R.string.ez));
		subtitles.put("filter", context.getResources().getString(R.string.eh));
		subtitles.put("Overlay", context.getResources().getString(R.string.eh));
	}

	@Override
	public void onBindViewHolder(final TypeViewHolder holder, int position) {

		// The icon container is resized to a fixed 100x54 dp on every bind, overriding whatever
		// size the inflated layout gave it.
		int h = DensityUtil.dpToPx(54.0F);
		int w = DensityUtil.dpToPx(100.0F);
		ViewGroup.LayoutParams p = holder.iconContainer.getLayoutParams();
		p.width = w;
		p.height = h;
		holder.iconContainer.setLayoutParams(p);
		// Holders are recycled, so the badge, visibility and title colour are reset first;
		// titleColors restores the colour captured when the holder was built, undoing the
		// highlight text colour a previous row may have set.
		holder.badge.setVisibility(View.GONE);
		holder.container.setVisibility(View.VISIBLE);
		holder.titleView.setTextColor(holder.titleColors);

		// Reads the holder's current adapter position rather than the position argument; the click
		// handler below uses the same value.
		final TypeInfoEntity item = items.get(holder.getAdapterPosition());

		holder.titleView.setText((String) titles.get(item.getDesc()));
		holder.subtitleView.setText((String) subtitles.get(item.getDesc()));
		// A description with no icon entry falls back to the same drawable used for "abs".
		if (icons.get(item.getDesc()) != null) {
			holder.iconView.setImageResource((Integer) icons.get(item.getDesc()));
		} else {
			holder.iconView.setImageResource(R.drawable.qq);
		}

		// 初始状态
		if (selectedPosition == -1) {
			// Example: with defaultType "beard" only the beard row is highlighted; if no row's
			// description matches, no row is highlighted.
			if (defaultType != null && !defaultType.equals("")) {
				if (defaultType.equals(item.getDesc())) {
					holder.container.setBackgroundColor(ResUtil.getColor(R.color.am));
				} else {
					holder.container.setBackgroundColor(ResUtil.getColor(R.color.ew));
				}
			} else if (holder.getAdapterPosition() == 0) {
				holder.container.setBackgroundColor(ResUtil.getColor(R.color.am));
			} else {
				holder.container.setBackgroundColor(ResUtil.getColor(R.color.ew));
			}
		} else {
			// 点击之后的状态
			if (holder.getAdapterPosition() == this.selectedPosition) {
				holder.container.setBackgroundColor(ResUtil.getColor(R.color.am));
				holder.titleView.setTextColor(ResUtil.getColor(R.color.a3));
			} else {
				holder.container.setBackgroundColor(ResUtil.getColor(R.color.ew));
			}
		}

		// The tapped row is restyled at once, then its position is stored and the listener
		// notified; notifyDataSetChanged rebinds all rows so the previously highlighted row
		// returns to the normal colour. The listener comes from the constructor and is called
		// without a null check.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.container.setBackgroundResource(2131165812);
				holder.titleView.setTextColor(ResUtil.getColor(R.color.a3));
				selectedPosition = holder.getAdapterPosition();
				listener.onTypeSelected(item.getDesc());
				notifyDataSetChanged();
			}
		});

	}

	/**
	 * Entries are appended in input order, not in the map order; unknown descriptions are dropped,
	 * and calling this twice with the same list adds every entry again. Each entry is tested
	 * against all nine keys but can match at most one, and a null description throws a
	 * NullPointerException.
	 */
	public void addItems(List<TypeInfoEntity> itemList) {

		for (TypeInfoEntity i : itemList) {
			if (i.getDesc().equals("abs")) {
				items.add(i);
			}
			if (i.getDesc().equals("chest")) {
				items.add(i);
			}
			if (i.getDesc().equals("tattoo")) {
				items.add(i);
			}
			if (i.getDesc().equals("ColorLens")) {
				items.add(i);
			}
			if (i.getDesc().equals("beard")) {
				items.add(i);
			}
			if (i.getDesc().equals("accessories")) {
				items.add(i);
			}
			if (i.getDesc().equals("hair")) {
				items.add(i);
			}
			if(i.getDesc().equals("filter")) {
				items.add(i);
			}
			if (i.getDesc().equals("Overlay")) {
				items.add(i);
			}

		}
		notifyDataSetChanged();

	}

	/**
	 * Caches the row's child views, found once when the holder is created, so binding does no view
	 * lookups.
	 */
	public class TypeViewHolder extends RecyclerView.ViewHolder {

		public RelativeLayout container;
		public TextView titleView;
		public TextView subtitleView;
		public ImageView iconView;
		public FrameLayout iconContainer;
		public View badge;
		public ColorStateList titleColors;

		public TypeViewHolder(View i) {
			super(i);

			titleView = (TextView) i.findViewById(R.id.i8);
			subtitleView = (TextView) i.findViewById(R.id.i9);
			iconView = (ImageView) i.findViewById(R.id.i3);
			container = (RelativeLayout) i.findViewById(R.id.i_);
			iconContainer = (FrameLayout) i.findViewById(R.id.i5);
			badge = i.findViewById(R.id.ac);
			// Captured from the freshly inflated layout, before any binding changes it, so it
			// holds the layout's own title colours.
			titleColors = titleView.getTextColors();

		}

	}
}
