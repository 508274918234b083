package com.lorrelio.manly_pro.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.main.fragment.SegmentFragment;
import com.lorrelio.manly_pro.main.fragment.double_list.DoubleListFragment;
import com.lorrelio.manly_pro.main.fragment.double_list.holder.MaterialListFragment;
import com.lorrelio.manly_pro.main.fragment.materials.EraserFragment;
import com.lorrelio.manly_pro.utils.data_service.LocalMaterialInfoEntity;

/**
 * The chest or abs tool: a segment switches between the stickers of the category (the right tab,
 * selected at start: the bundled ones, and under them the server's in their material list) and the
 * sticker eraser (the left tab).
 */
public class ContourFragment extends BaseFragment implements MaterialListFragment.FragmentListener,
        SegmentFragment.SegmentListener, EraserFragment.EraserListener {

    private LocalMaterialInfoEntity selected;
    private MaterialListFragment listFragment;
    /** Which of erase, restore and magic the sticker eraser is set to; null when it is off. */
    String eraserMode;

    public static ContourFragment newInstance(String category) {
        ContourFragment fragment = new ContourFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    public String getCategory() {
        return getArguments().getString("category");
    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.editor_contour);
    }

    @Override
    protected void initViews(View view) {
        listFragment = MaterialListFragment.newInstance(getCategory());
        getChildFragmentManager().beginTransaction()
                .add(R.id.contour_segment, new SegmentFragment())
                .add(R.id.contour_content, listFragment)
                .add(R.id.contour_store, MainActivity.withType(new DoubleListFragment(), getCategory()))
                .commit();
    }

    private void show(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(R.id.contour_content, fragment).commit();
    }

    @Override
    public void onTabRight() {
        if (eraserMode != null) {
            ((MainActivity) getActivity()).brushEraser(false);
        }
        eraserMode = null;
        getView().findViewById(R.id.contour_store).setVisibility(View.VISIBLE);
        if (!listFragment.isAdded()) {
            show(listFragment);
        }
    }

    @Override
    public void onTabLeft() {
        getView().findViewById(R.id.contour_store).setVisibility(View.GONE);
        show(new EraserFragment());
    }

    @Override
    public void onMaterialSelected(LocalMaterialInfoEntity entity, String folder) {
        selected = entity;
        ((MainActivity) getActivity()).applyLocalMaterial(entity, folder);
    }

    @Override
    public void onRefreshRequested() {
        listFragment.refreshData();
    }

    @Override
    public LocalMaterialInfoEntity getSelectedMaterial() {
        return selected;
    }

    /** The eraser fragment's "Erase" control reports here: erasing paints the photo back over the sticker with the finger. */
    @Override
    public void onEraserToggled(boolean enable) {
        eraserMode = enable ? "erase" : null;
        ((MainActivity) getActivity()).brushEraser(enable);
    }

    @Override
    public void onRestoreToggled(boolean enable) {
        eraserMode = enable ? "restore" : null;
        ((MainActivity) getActivity()).brushEraser(false);
    }

    /** Its "Magic" control reports here; it resets "Erase", so the erase brush goes off. */
    @Override
    public void onMagicToggled(boolean enable) {
        eraserMode = enable ? "magic" : null;
        ((MainActivity) getActivity()).brushEraser(false);
    }
}
