/*
 * Shows a dialog that lists three photo sizes as selectable rows and saves the chosen one. The
 * create factory builds the dialog with a fixed layout and style. The constructor sizes the window
 * to wrap its content and fills the RecyclerView through an inner adapter. That adapter wraps the
 * options in a SelectionGroup whose callback runs on a row click: it writes the value to the
 * "setting" preferences, posts a SettingChangeEvent, moves the check mark and dismisses the
 * dialog. When the dialog opens, the stored value, or "3072" if none is stored, decides which row
 * starts checked.
 */
package com.lorrelio.manly_pro.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.EventBus;
import com.lorrelio.manly_pro.common.PrefUtil;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.main.fragment.double_list.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class PhotoSizeDialog extends Dialog {
    /**
     * Only the most recent dialog made by create is kept here; each call replaces the previous
     * reference.
     */
    private static PhotoSizeDialog instance;

    /**
     * Default size handed to the five-argument constructor; that constructor then sets the window
     * to wrap its content, so these values do not decide the final window size.
     */
    private static int width = 280;
    private static int height = 440;
    private RecyclerView list;

    public PhotoSizeDialog(Context context, int layout, int theme) {
        this(context, layout, width, height, theme);
        this.getWindow().setFlags(4, 4);
    }

    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public PhotoSizeDialog(Context context, int layout, int width, int height, int theme) {
        super(context, theme);
        this.setContentView(layout);

        Window wm = this.getWindow();
        WindowManager.LayoutParams lp = wm.getAttributes();
        this.getDensity(context);
        // Wrap-content on both axes lets the list decide the dialog size instead of a fixed width
        // or height.
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = 17;
        wm.setAttributes(lp);
        wm.setWindowAnimations(R.style.ka);
        // The list is set up only after setContentView, because setupList looks the RecyclerView
        // up in the inflated layout.
        this.setupList(context);
        prepare();
    }

    private void prepare() {
    }

    /**
     * Always builds a fresh dialog with the option-list layout; a touch outside the dialog or the
     * back key dismisses it.
     */
    public static PhotoSizeDialog create(Context context) {
        instance = new PhotoSizeDialog(context, R.layout.ag, R.style.ea);
        instance.setCanceledOnTouchOutside(true);
        instance.setCancelable(true);

        return instance;
    }

    private void setupList(Context context) {
        this.list = (RecyclerView) this.findViewById(R.id.n6);
        this.list.setLayoutManager(
                new WrapContentLinearLayoutManager(
                        this.getContext(),
                        LinearLayoutManager.VERTICAL,
                        false
                )
        );
        // The adapter gets the caller's context, which its view creation casts to Activity, so
        // create must receive an Activity.
        this.list.setAdapter(new PhotoSizeDialog.PhotoSizeAdapter(context));
    }

    @Override
    public void show() {
        super.show();
    }

    private class PhotoSizeAdapter extends RecyclerView.Adapter {

        private final Context context;
        /**
         * Holds the options, the current selection and the save callback; every adapter method
         * reads from it.
         */
        private SelectionGroup options;

        public PhotoSizeAdapter(final Context context) {
            this.context = context;


            // Each option pairs a stored string value with a label read from resources; the list
            // order is the row order, so position 0 is "3072".
            List<PhotoSizeOption> options = new ArrayList<>();
            options.add(new PhotoSizeOption("3072", ResUtil.getString(R.string.a_)));
            options.add(new PhotoSizeOption("2048", ResUtil.getString(R.string.fe)));
            options.add(new PhotoSizeOption("1024", ResUtil.getString(R.string.iq)));


            this.options = new SelectionGroup(ResUtil.getString(R.string.bj),
                    ResUtil.getString(R.string.gg), "key_setting_photosize", options) {
                // Runs on a row click through selectAt. Saving the value before posting the event
                // means listeners that read preferences already see the new value;
                // notifyDataSetChanged then redraws every check mark before the dialog closes.
                @Override
                public void onOptionSelected(PhotoSizeOption option) {
                    PrefUtil.saveString("setting", getKey(), option.getValue());
                    EventBus.getInstance().post(new SettingChangeEvent(getKey(), option.getValue()));
                    setSelected(option);
                    notifyDataSetChanged();

                    PhotoSizeDialog.this.dismiss();
                }
            };

            // Restores the saved choice. An empty or missing value falls back to "3072". A saved
            // value that matches no option leaves nothing selected, so no row shows a check mark.
            String val = PrefUtil.getString("setting", this.options.getKey());
            if (TextUtils.isEmpty(val)) {
                val = "3072";
            }
            // This loops over the local list, not the SelectionGroup field; the first option whose
            // value equals the saved string becomes selected.
            for (PhotoSizeOption v : options) {
                if (v.getValue().equals(val)) {
                    this.options.setSelected(v);
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            // No header rows are added, so the row count equals the option count, for example 3.
            return this.options == null?0:this.options.getVisibleCount();
        }

        // Every row uses the option layout; the header type is never returned
        @Override
        public int getItemViewType(int position) {
            int type = 0;
            if(options.isFirst(position)) {
            }

            return type;
        }

        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {

            SelectionGroup selectionGroup = this.options;
            if(holder instanceof DetailViewHolder) {
                DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
                detailViewHolder.getTitleView().setText(selectionGroup.getTitle());
                detailViewHolder.getSubtitleView().setText(selectionGroup.getSubtitle());
            } else {

                // Positions map straight onto option indexes because there is no header offset:
                // position 1 binds the "2048" option.
                PhotoSizeOption photoSizeOption = selectionGroup.getOption(position);

                final OptionViewHolder optionHolder = (OptionViewHolder) holder;
                optionHolder.getTitleView().setText(photoSizeOption.getLabel());
                // GONE rather than INVISIBLE, so an unchecked row does not keep space for the
                // mark.
                if(this.options.isSelected(photoSizeOption)) {
                    optionHolder.getCheckMark().setVisibility(View.VISIBLE);
                } else {
                    optionHolder.getCheckMark().setVisibility(View.GONE);
                }

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 inflates the header layout with title and subtitle; every other type
            // inflates an option row.
            if (viewType == 1) {
                View detailView = ResUtil.inflateLayout((Activity) this.context, R.layout.cx, parent, false);
                DetailViewHolder detailViewHolder = new DetailViewHolder(detailView);
                detailViewHolder.setTitleView((TextView) detailView.findViewById(R.id.n_));
                detailViewHolder.setSubtitleView((TextView) detailView.findViewById(R.id.n3));
                return detailViewHolder;
            } else {
                View v = ResUtil.inflateLayout((Activity) this.context, R.layout.cw, parent, false);

                final OptionViewHolder holder = new OptionViewHolder(v);
                holder.setTitleView((TextView) v.findViewById(R.id.n9));
                holder.setCheckMark(v.findViewById(R.id.n2));
                holder.setIconView(v.findViewById(R.id.n5));

                // The position is read when the click happens instead of being captured here,
                // because holders are recycled across positions; NO_POSITION appears while the
                // item is being removed or laid out, and such clicks are ignored.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            options.selectAt(position);
                        }
                    }
                });

                return holder;
            }

        }
    }
}
