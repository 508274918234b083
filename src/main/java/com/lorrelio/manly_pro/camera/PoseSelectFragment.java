/*
 * Loads pose entries from a JSON config in the assets, splits them into groups by subType, and
 * shows them as a horizontal carousel of thumbnails above a horizontal strip of group labels.
 * initGroups runs in onCreate and fills poses and groups, which onCreateView and both adapters
 * then read. When the carousel comes to rest, the page indicator is updated and the matching group
 * label is highlighted and centred; tapping a label scrolls the carousel to that group's first
 * pose. Tapping a pose or the shutter decodes the pose's full image from the assets and hands the
 * bitmap to the registered listener, after logging an analytics event for known subtypes.
 */
package com.lorrelio.manly_pro.camera;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.alphatech.ManlyAndroid.R;
import com.google.gson.reflect.TypeToken;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.common.AssetFileUtils;
import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.JsonFileReader;
import com.lorrelio.manly_pro.common.ScreenUtils;
import com.lorrelio.manly_pro.click.DebouncedClickListener;
import com.lorrelio.manly_pro.entity.PoseResEntity;
import com.lorrelio.manly_pro.utils.analytic.AnalyticsTracker;
import com.lorrelio.manly_pro.widget.HomeIndicatorView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import de.morrox.fontinator.FontTextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PoseSelectFragment extends BaseFragment {

    private View shutterButton;

    private View closeButton;

    private HomeIndicatorView indicatorView;

    /**
     * pose list
     */
    private DiscreteScrollView poseList;

    /**
     * group list
     */
    private RecyclerView groupList;

    /**
     * Created in initGroups and released in onDestroy.
     */
    private AnalyticsTracker analytics;

    /**
     * Loaded once in onCreate; initGroups writes each entry's groupIndex, itemIndex and groupSize,
     * which the carousel scroll listener later reads.
     */
    private List<PoseResEntity> poses;

    /**
     * One entry per group, in the order the groups first appear in poses; the label strip's
     * positions are indexes into this list.
     */
    private List<GroupInfo> groups;

    /**
     * Taken from the activity in initGroups and used by loadBitmap for every thumbnail and full
     * image.
     */
    private AssetManager assetManager;

    private GroupAdapter groupAdapter;

    /**
     * Set in the first global layout pass to the screen width minus 80dp; PoseAdapter reads it for
     * each item's width.
     */
    private int itemWidth;

    /**
     * Set to the carousel's laid-out height, which thumbnails are fitted into.
     */
    private int itemHeight;

    /**
     * Null until the carousel first comes to rest or the shutter is pressed.
     */
    private PoseResEntity selectedPose;

    /**
     * Optional; when null, selecting a pose only logs the analytics event.
     */
    private OnPoseLoadedListener listener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onCreateView, which reads groups.get(0); it uses getActivity, so the
        // fragment must already be attached. An empty or unreadable config leaves groups empty,
        // and that read then throws.
        initGroups();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.br, container, false);
        closeButton = findView(view, R.id.j6);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // nothing to do
            }
        });

        shutterButton = findView(view, R.id.rz);
        indicatorView = (HomeIndicatorView) findView(view, R.id.hu);

        poseList = (DiscreteScrollView) findView(view, R.id.lu);
        groupList = (RecyclerView) findView(view, R.id.lw);

        // The pose adapter is attached only after the first layout, so that itemHeight holds the
        // list's real height rather than zero.
        poseList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener at once makes this run a single time; otherwise every
                // later layout pass would install a new adapter.
                poseList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                itemHeight = poseList.getHeight();
                itemWidth = ScreenUtils.getScreenWidth() - DensityUtil.dpToPx(80f);

                poseList.setAdapter(new PoseAdapter());
            }
        });

        ((SimpleItemAnimator) poseList.getItemAnimator()).setSupportsChangeAnimations(false);
        poseList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Acting only at rest skips the positions passed through during a fling; the group
                // and item indexes come from those initGroups stored on the pose.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = poseList.getCurrentItem();
                    selectedPose = poses.get(position);

                    indicatorView.setIndicatorCount(selectedPose.groupSize);
                    indicatorView.setSelectedNum(selectedPose.itemIndex);

                    groupAdapter.selectedGroup = selectedPose.groupIndex;
                    groupAdapter.notifyDataSetChanged();
                    // The same scroller object is retargeted and started again each time.
                    groupList.getLayoutManager().startSmoothScroll(groupAdapter.smoothScrollToGroup(selectedPose.groupIndex));
                }


                super.onScrollStateChanged(recyclerView, newState);
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Each item change in the carousel animates over 50 ms.
        poseList.setItemTransitionTimeMillis(50);
        ScaleTransformer.Builder transformerBuilder = new ScaleTransformer.Builder();
        // Items away from the centre shrink to about 83% of their size.
        transformerBuilder.setMinScale(0.8333333f);
        poseList.setItemTransformer(transformerBuilder.build());
        // Seeds the indicator with the first group's size before any scroll has happened.
        indicatorView.setIndicatorCount(groups.get(0).count);

        groupList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Must be created after groupList is assigned, because its constructor builds the scroller
        // from groupList's context.
        groupAdapter = new GroupAdapter();
        groupList.setAdapter(groupAdapter);

        shutterButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Falls back to the first pose if the carousel never came to rest; with no poses,
                // selectedPose stays null and selectPose does nothing.
                if (selectedPose == null && poses.size() > 0) {
                    selectedPose = poses.get(0);
                }
                selectPose(selectedPose);
            }
        });

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (analytics != null) {
            analytics.release();
        }
    }

    /**
     * Copies the asset config to a temporary file and parses it with Gson; on an IOException the
     * empty list created here is returned.
     */
    private List<PoseResEntity> loadPoseList() {
        List<PoseResEntity> poseList = new ArrayList<>();
        try {
            // The anonymous TypeToken subclass keeps the generic element type, which would
            // otherwise be erased, so Gson builds PoseResEntity objects.
            Type listType = new TypeToken<ArrayList<PoseResEntity>>() {
            }.getType();
            poseList = JsonFileReader.readJsonFile(AssetFileUtils.copyAssetToTempFile(getActivity(), "pose/config.json"), listType);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return poseList;
    }

    private void initGroups() {
        analytics = new AnalyticsTracker(getActivity());
        assetManager = getActivity().getAssets();
        poses = loadPoseList();
        groups = new ArrayList<>();
        // The starting value makes the first entry open a new group, unless its subType is that
        // same string.
        String currentSubType = "xxx";

        // Starts at -1 so that the first group gets index 0.
        int groupIndex = -1;
        int size = 0;
        int itemIndex = 0;
        for (int i = 0; i < poses.size(); i++) {
            // A new group opens whenever subType differs from the previous entry's. For subtypes
            // Selfie, Selfie, Couple this yields groups Selfie (count 2) and Couple (count 1), and
            // the poses get groupIndex, itemIndex and groupSize of (0,0,2), (0,1,2) and (1,0,1).
            if (!currentSubType.equals(poses.get(i).subType)) {
                currentSubType = poses.get(i).subType;

                if (currentSubType == null) {
                    currentSubType = "xxx_xxx";
                }

                size = 0;
                // Counts every entry from i to the end of the list that has this subType.
                for (int j = i; j < poses.size(); j++) {
                    if (currentSubType.equals(poses.get(j).subType)) {
                        size++;
                    }
                }


                GroupInfo info = new GroupInfo();
                info.name = poses.get(i).subType;
                info.count = size;

                groups.add(info);

                groupIndex++;
                itemIndex = 0;

                poses.get(i).groupIndex = groupIndex;
                poses.get(i).itemIndex = itemIndex;
                poses.get(i).groupSize = size;
            } else {
                // Entries that continue the current group keep its index and size and take the
                // next position inside it.
                itemIndex++;

                poses.get(i).groupIndex = groupIndex;
                poses.get(i).itemIndex = itemIndex;
                poses.get(i).groupSize = size;
            }
        }
    }

    public static PoseSelectFragment newInstance() {
        return new PoseSelectFragment();
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    public void initParams() {

    }

    private class GroupInfo {
        public String name;
        public int count;
    }

    /**
     * Decodes an image stored under pose/ in the assets and closes the stream even when decoding
     * throws. It returns null on an IOException, or when BitmapFactory cannot decode the data.
     */
    private Bitmap loadBitmap(String fileName) {
        String fullFileName = "pose/" + fileName;
        Bitmap bitmap = null;
        try {
            InputStream in = assetManager.open(fullFileName);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Ignores a null pose; otherwise it logs an event for the five listed subtypes and passes the
     * full-size image, which may be null, to the listener.
     */
    private void selectPose(PoseResEntity pose) {
        if (pose != null) {
            if ("Selfie".equals(pose.subType)) {
                analytics.logEvent("camera_selfie");
            } else if ("Couple".equals(pose.subType)) {
                analytics.logEvent("camera_cuple");
            } else if ("Groufie".equals(pose.subType)) {
                analytics.logEvent("camera_groufie");
            } else if ("Model".equals(pose.subType)) {
                analytics.logEvent("camera_model");
            } else if ("Female".equals(pose.subType)) {
                analytics.logEvent("camera_female");
            }
            Bitmap bitmap = loadBitmap(pose.originFile);
            if (listener != null) {
                listener.onPoseLoaded(bitmap);
            }
        }
    }

    public interface OnPoseLoadedListener {
        void onPoseLoaded(Bitmap bitmap);
    }

    public void setListener(OnPoseLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * Binds the group labels; selectedGroup is the highlighted index, written both by label taps
     * and by the carousel scroll listener.
     */
    private class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {
        public int selectedGroup;

        LinearSmoothScroller groupScroller;

        private GroupAdapter() {
            DensityUtil.dpToPx(180f);
            groupScroller = new LinearSmoothScroller(groupList.getContext()) {
                // Used by calculateSpeedPerPixel; a larger value gives a slower scroll.
                final float MILLISECONDS_PER_INCH = 150f;

                // Centers the target child horizontally inside the group list
                @Override
                public int calculateDxToMakeVisible(View child, int snapPreference) {
                    final RecyclerView.LayoutManager layoutManager = getLayoutManager();
                    if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
                        return 0;
                    }
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    final int left = layoutManager.getDecoratedLeft(child) - params.leftMargin;
                    final int right = layoutManager.getDecoratedRight(child) + params.rightMargin;
                    // Widens the child's span by half the list width minus half the child width on
                    // each side, so fitting that span centres the child. Example: list 1000 wide
                    // with no padding, child at 100..300 gives gap 400 and span -300..700, so the
                    // result is 300 and the child ends at 400..600.
                    final int gap = groupList.getWidth() / 2 - child.getWidth() / 2;
                    final int start = left - gap;
                    final int end = right + gap;
                    return calculateDtToFit(start, end, layoutManager.getPaddingLeft(),
                            layoutManager.getWidth() - layoutManager.getPaddingRight(), snapPreference);
                }

                @Override
                protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
                    // At 480 dpi this is 150 / 480 = 0.3125 ms per pixel scrolled.
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                }

                @Nullable
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Relies on groupList using a LinearLayoutManager, which onCreateView sets
                    // before this adapter is created.
                    return ((LinearLayoutManager) groupList.getLayoutManager()).computeScrollVectorForPosition(targetPosition);
                }
            };
        }

        public LinearSmoothScroller smoothScrollToGroup(int position) {
            // Any position outside 1 to count minus 1 targets position 0, as does 0 itself.
            if (position > 0 && position < getItemCount()) {
                groupScroller.setTargetPosition(position);
            } else {
                groupScroller.setTargetPosition(0);
            }

            return groupScroller;
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bs, parent, false);
            final GroupViewHolder holder = new GroupViewHolder(view);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    // A holder that is being removed or rebound has no adapter position, and the
                    // tap is then ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    int itemPosition = 0;

                    // Finds the first pose with the group's subType; if none matches, the carousel
                    // goes to position 0.
                    for (int i = 0; i < poses.size(); i++) {
                        PoseResEntity pose = poses.get(i);
                        if (pose.subType.equals(groups.get(position).name)) {
                            itemPosition = i;
                            break;
                        }
                    }

                    // When this scroll comes to rest, the scroll listener again sets selectedGroup
                    // from the pose it reached.
                    poseList.smoothScrollToPosition(itemPosition);

                    selectedGroup = position;

                    groupList.getLayoutManager().startSmoothScroll(groupAdapter.smoothScrollToGroup(selectedGroup));

                    // Rebinds every label so the highlight colour moves to the new selection.
                    notifyDataSetChanged();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {
            holder.label.setText(groups.get(position).name);

            // Both branches set a colour because holders are recycled and would otherwise keep a
            // previous position's highlight.
            if (position == selectedGroup) {
                holder.label.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.label.setTextColor(Color.parseColor("#8d8d8d"));
            }
        }
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder {
        FontTextView label;

        public GroupViewHolder(View view) {
            super(view);
            label = (FontTextView) view.findViewById(R.id.text);
        }
    }

    /**
     * Fits each thumbnail inside the itemWidth by itemHeight box, keeping the image's aspect
     * ratio.
     */
    private class PoseAdapter extends RecyclerView.Adapter<PoseViewHolder> {
        @Override
        public void onBindViewHolder(PoseViewHolder holder, int position) {
            Bitmap bitmap = loadBitmap(poses.get(position).originFileThumbSmall);
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();

            float realRatio = bmpWidth / (float) bmpHeight;
            float itemRatio = itemWidth / (float) itemHeight;

            int width;
            int height;

            // A wider image fills the width, a taller one fills the height. With a box of 1000 by
            // 1500 (ratio 0.667), an 800x600 bitmap (ratio 1.333) becomes 1000x750, and a 600x1200
            // bitmap (ratio 0.5) becomes 750x1500.
            if (realRatio > itemRatio) {
                width = itemWidth;
                height = (int) (width * (bmpHeight / (float) bmpWidth));
            } else {
                height = itemHeight;
                width = (int) (height * realRatio);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            params.width = width;
            params.height = height;

            holder.image.setLayoutParams(params);
            holder.image.setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            return poses.size();
        }

        @Override
        public PoseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bt, parent, false);

            final PoseViewHolder holder = new PoseViewHolder(view);
            // Each item is exactly itemWidth wide and as tall as the list; itemWidth is already
            // known, because this adapter is created only inside the layout listener.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.itemView.setLayoutParams(layoutParams);

            holder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    selectPose(poses.get(holder.getAdapterPosition()));
                }
            });

            return holder;
        }
    }

    private class PoseViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;

        public PoseViewHolder(View view) {
            super(view);
            image = (RoundedImageView) view.findViewById(R.id.image);
        }
    }


}
