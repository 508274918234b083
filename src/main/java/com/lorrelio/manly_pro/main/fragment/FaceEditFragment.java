/*
 * Drives a face editing panel with four tabs, each showing one panel of labels, and turns every
 * tab or label tap into EditCallbacks calls plus, for labels, one analytics event. All taps go to
 * the single onClick. It first greys every label and deselects the tab held in selectedTab, then,
 * by view id, highlights the tapped label or the tab's default label, calls the matching callback
 * and marks the owning tab selected again. initViews must run before any click, since it fills the
 * view fields and sets selectedTab, which onClick reads unconditionally.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.callback.EditCallbacks;
import com.lorrelio.manly_pro.utils.analytic.AnalyticsTracker;

/**
 * Implements OnClickListener itself, so one handler covers all nineteen clickable views: fifteen
 * labels and four tabs.
 */
public class FaceEditFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Assigned in onAttach only when the host context implements EditCallbacks; every handled
     * branch of onClick calls it.
     */
    private EditCallbacks editListener;
    private View facePanel;
    private LinearLayout mouthPanel;
    private LinearLayout eyePanel;
    private LinearLayout nosePanel;
    /**
     * Holds the tab currently drawn as active. onClick reads it to deselect that tab before
     * choosing the new one, so it has to be set before any click arrives.
     */
    private LinearLayout selectedTab;
    private LinearLayout mouthTab;
    private LinearLayout eyeTab;
    private LinearLayout noseTab;
    private LinearLayout faceTab;

    /**
     * The fifteen labels below are grouped by panel: three face, five nose, four eye and three
     * mouth. Each is grey when idle and #009eff when it is the active adjustment.
     */
    private TextView smileLabel;
    private TextView jawLabel;
    private TextView faceWidthLabel;
    private TextView noseNarrowLabel;
    private TextView noseWidthLabel;
    private TextView noseHeightLabel;
    private TextView noseSizeLabel;
    private TextView noseLiftLabel;
    private TextView eyeSizeLabel;
    private TextView eyeHeightLabel;
    private TextView eyeDistanceLabel;
    private TextView eyeTiltLabel;
    private TextView mouthSizeLabel;
    private TextView mouthWidthLabel;
    private TextView mouthHeightLabel;
    private AnalyticsTracker analytics;

    /**
     * Puts all fifteen labels back to the idle grey, so that after onClick only the one label it
     * recolours stands out.
     */
    private void resetLabelColors() {
        smileLabel.setTextColor(Color.parseColor("#9b9b9b"));
        jawLabel.setTextColor(Color.parseColor("#9b9b9b"));
        faceWidthLabel.setTextColor(Color.parseColor("#9b9b9b"));

        noseNarrowLabel.setTextColor(Color.parseColor("#9b9b9b"));
        noseWidthLabel.setTextColor(Color.parseColor("#9b9b9b"));
        noseSizeLabel.setTextColor(Color.parseColor("#9b9b9b"));
        noseLiftLabel.setTextColor(Color.parseColor("#9b9b9b"));
        noseHeightLabel.setTextColor(Color.parseColor("#9b9b9b"));

        eyeSizeLabel.setTextColor(Color.parseColor("#9b9b9b"));
        eyeHeightLabel.setTextColor(Color.parseColor("#9b9b9b"));
        eyeDistanceLabel.setTextColor(Color.parseColor("#9b9b9b"));
        eyeTiltLabel.setTextColor(Color.parseColor("#9b9b9b"));

        mouthSizeLabel.setTextColor(Color.parseColor("#9b9b9b"));
        mouthWidthLabel.setTextColor(Color.parseColor("#9b9b9b"));
        mouthHeightLabel.setTextColor(Color.parseColor("#9b9b9b"));
    }

    /**
     * Every label and tab shares this fragment as its listener, which is why onClick must tell
     * them apart by view id.
     */
    private void bindLabelClicks() {
        smileLabel.setOnClickListener(this);
        jawLabel.setOnClickListener(this);
        faceWidthLabel.setOnClickListener(this);
        noseNarrowLabel.setOnClickListener(this);
        noseWidthLabel.setOnClickListener(this);
        noseHeightLabel.setOnClickListener(this);
        noseSizeLabel.setOnClickListener(this);
        noseLiftLabel.setOnClickListener(this);
        eyeSizeLabel.setOnClickListener(this);
        eyeHeightLabel.setOnClickListener(this);
        eyeDistanceLabel.setOnClickListener(this);
        eyeTiltLabel.setOnClickListener(this);
        mouthSizeLabel.setOnClickListener(this);
        mouthWidthLabel.setOnClickListener(this);
        mouthHeightLabel.setOnClickListener(this);

        faceTab.setOnClickListener(this);
        eyeTab.setOnClickListener(this);
        noseTab.setOnClickListener(this);
        mouthTab.setOnClickListener(this);
    }

    @Override
    protected void initViews(View v) {
        // The four tabs are LinearLayouts whose child 0 carries the selected state and whose child
        // 1 is a TextView coloured R.color.am when active and R.color.au otherwise; onClick relies
        // on that child order.
        faceTab = findView(v, R.id.fb);
        eyeTab = findView(v, R.id.f_);
        noseTab = findView(v, R.id.fg);
        mouthTab = findView(v, R.id.ff);
        facePanel = findView(v, R.id.is);
        nosePanel = findView(v, R.id.iz);
        eyePanel = findView(v, R.id.ir);
        mouthPanel = findView(v, R.id.ix);


        smileLabel = findView(v, R.id.ro);
        jawLabel = findView(v, R.id.rn);
        faceWidthLabel = findView(v, R.id.rp);
        noseNarrowLabel = findView(v, R.id.rv);
        noseWidthLabel = findView(v, R.id.ru);
        noseSizeLabel = findView(v, R.id.rx);
        noseLiftLabel = findView(v, R.id.ry);
        noseHeightLabel = findView(v, R.id.rw);
        eyeSizeLabel = findView(v, R.id.rm);
        eyeHeightLabel = findView(v, R.id.rj);
        eyeDistanceLabel = findView(v, R.id.rk);
        eyeTiltLabel = findView(v, R.id.rl);
        mouthSizeLabel = findView(v, R.id.rr);
        mouthWidthLabel = findView(v, R.id.rs);
        mouthHeightLabel = findView(v, R.id.rq);

        // Starts with the face tab active and records it in selectedTab before any click can be
        // handled.
        faceTab.getChildAt(0).setSelected(true);
        ((TextView)faceTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
        selectedTab = faceTab;

        bindLabelClicks();

    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.c2);
    }

    /**
     * Only the host context is checked for EditCallbacks here; a parent fragment is not consulted.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A new tracker is created each time the fragment attaches, using the host context.
        analytics = AnalyticsTracker.create(context);

        if (context instanceof EditCallbacks){
            editListener = (EditCallbacks) context;
        }
    }

    /**
     * Example: with the nose tab active, tapping the label with id rx greys all labels and
     * deselects the nose tab. It then logs edit_nose_Size, turns the nose size label blue, calls
     * onEditCancel and reselects the nose tab, so the tab state ends where it started.
     */
    @Override
    public void onClick(View v) {
        // Greying first and then recolouring one label keeps exactly one label highlighted for
        // every id the switch handles.
        resetLabelColors();

        // Deselect the previously active tab before highlighting the new one
        selectedTab.getChildAt(0).setSelected(false);
        ((TextView)selectedTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.au));

        // The first four cases are the tabs: each shows its own panel, hides the other three,
        // highlights that panel's first label and fires its callback. The remaining cases are
        // labels: they leave panel visibility alone, log one analytics event and reselect the tab
        // that owns the label. An id with no case leaves every label grey and no tab selected.
        switch (v.getId()) {
            case R.id.fb:
                facePanel.setVisibility(View.VISIBLE);
                nosePanel.setVisibility(View.GONE);
                eyePanel.setVisibility(View.GONE);
                mouthPanel.setVisibility(View.GONE);

                smileLabel.setTextColor(Color.parseColor("#009eff"));
                // Opening the face tab highlights the smile label but calls onEditKeep, not the
                // onEditUndo that the smile label itself triggers.
                editListener.onEditKeep();

                faceTab.getChildAt(0).setSelected(true);
                ((TextView)faceTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = faceTab;
                break;
            case R.id.fg:
                facePanel.setVisibility(View.GONE);
                nosePanel.setVisibility(View.VISIBLE);
                eyePanel.setVisibility(View.GONE);
                mouthPanel.setVisibility(View.GONE);

                // Opening the nose tab highlights the narrow label yet calls onEditWait, not the
                // onEditExit that the narrow label calls.
                noseNarrowLabel.setTextColor(Color.parseColor("#009eff"));
                editListener.onEditWait();

                noseTab.getChildAt(0).setSelected(true);
                ((TextView)noseTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = noseTab;
                break;
            case R.id.f_:
                facePanel.setVisibility(View.GONE);
                nosePanel.setVisibility(View.GONE);
                eyePanel.setVisibility(View.VISIBLE);
                mouthPanel.setVisibility(View.GONE);

                // The eye tab makes two calls. onEditVisible comes first, then onEditOpen, the
                // same call the eye size label makes, so the host sees what a tap on eye size
                // sends, preceded by onEditVisible.
                editListener.onEditVisible();

                eyeSizeLabel.setTextColor(Color.parseColor("#009eff"));
                editListener.onEditOpen();

                eyeTab.getChildAt(0).setSelected(true);
                ((TextView)eyeTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = eyeTab;
                break;
            case R.id.ff:
                facePanel.setVisibility(View.GONE);
                nosePanel.setVisibility(View.GONE);
                eyePanel.setVisibility(View.GONE);
                mouthPanel.setVisibility(View.VISIBLE);

                // The mouth tab highlights the size label but calls onEditJump, while the size
                // label itself calls onEditPaste.
                mouthSizeLabel.setTextColor(Color.parseColor("#009eff"));
                editListener.onEditJump();

                mouthTab.getChildAt(0).setSelected(true);
                ((TextView)mouthTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = mouthTab;
                break;
            // Event names are passed to logEvent exactly as written here, spelling and case
            // included.
            case R.id.ru:
                analytics.logEvent("edit_nose_Width");
                noseWidthLabel.setTextColor(Color.parseColor("#009eff"));
                editListener.onEditDone();

                // Reselecting the nose tab is needed because onClick deselected it at the top,
                // even when it was already the active tab.
                noseTab.getChildAt(0).setSelected(true);
                ((TextView)noseTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = noseTab;
                break;
            case R.id.rv:
                analytics.logEvent("edit_nose_Narrow");
                noseNarrowLabel.setTextColor(Color.parseColor("#009eff"));
                editListener.onEditExit();

                noseTab.getChildAt(0).setSelected(true);
                ((TextView)noseTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = noseTab;
                break;
            case R.id.rw:
                analytics.logEvent("edit_nose_Hight");
                noseHeightLabel.setTextColor(Color.parseColor("#009eff"));
                editListener.onEditTrim();

                noseTab.getChildAt(0).setSelected(true);
                ((TextView)noseTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = noseTab;
                break;
            case R.id.rx:
                analytics.logEvent("edit_nose_Size");
                noseSizeLabel.setTextColor(Color.parseColor("#009eff"));
                editListener.onEditCancel();

                noseTab.getChildAt(0).setSelected(true);
                ((TextView)noseTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = noseTab;
                break;
            case R.id.ry:
                analytics.logEvent("edit_nose_Lift");
                noseLiftLabel.setTextColor(Color.parseColor("#009eff"));
                editListener.onEditBegin();

                noseTab.getChildAt(0).setSelected(true);
                ((TextView)noseTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = noseTab;
                break;
            // The eye labels for height, distance, tilt and size each map to their own callback
            // and reselect the eye tab.
            case R.id.rj:
                analytics.logEvent("edit_eyes_Hight");
                eyeHeightLabel.setTextColor(Color.parseColor("#009eff"));
                editListener.onEditNext();

                eyeTab.getChildAt(0).setSelected(true);
                ((TextView)eyeTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = eyeTab;
                break;
            case R.id.rk:
                analytics.logEvent("edit_eyes_Distance");
                eyeDistanceLabel.setTextColor(Color.parseColor("#009eff"));
                editListener.onEditHide();

                eyeTab.getChildAt(0).setSelected(true);
                ((TextView)eyeTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = eyeTab;
                break;
            case R.id.rl:
                analytics.logEvent("edit_eyes_Tilt");
                eyeTiltLabel.setTextColor(Color.parseColor("#009eff"));
                editListener.onEditFinish();

                eyeTab.getChildAt(0).setSelected(true);
                ((TextView)eyeTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = eyeTab;
                break;
            case R.id.rm:
                analytics.logEvent("edit_eyes_Size");
                eyeSizeLabel.setTextColor(Color.parseColor("#009eff"));
                editListener.onEditOpen();

                eyeTab.getChildAt(0).setSelected(true);
                ((TextView)eyeTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = eyeTab;
                break;
            // The mouth labels map to onEditPaste, onEditSave and onEditInit and reselect the
            // mouth tab.
            case R.id.rr:
                analytics.logEvent("edit_mouth_Size");
                mouthSizeLabel.setTextColor(Color.parseColor("#009eff"));
                editListener.onEditPaste();

                mouthTab.getChildAt(0).setSelected(true);
                ((TextView)mouthTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = mouthTab;
                break;
            case R.id.rs:
                analytics.logEvent("edit_mouth_Width");
                mouthWidthLabel.setTextColor(Color.parseColor("#009eff"));
                editListener.onEditSave();

                mouthTab.getChildAt(0).setSelected(true);
                ((TextView)mouthTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = mouthTab;
                break;
            case R.id.rq:
                analytics.logEvent("edit_mouth_Height");
                mouthHeightLabel.setTextColor(Color.parseColor("#009eff"));
                editListener.onEditInit();

                mouthTab.getChildAt(0).setSelected(true);
                ((TextView)mouthTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = mouthTab;
                break;
            // The face labels jaw, smile and width call onEditReset, onEditUndo and
            // onEditFaceWidth and reselect the face tab.
            case R.id.rn:
                analytics.logEvent("edit_face_jaw");
                jawLabel.setTextColor(Color.parseColor("#009eff"));
                editListener.onEditReset();

                faceTab.getChildAt(0).setSelected(true);
                ((TextView)faceTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = faceTab;
                break;
            case R.id.ro:
                analytics.logEvent("edit_face_smile");
                smileLabel.setTextColor(Color.parseColor("#009eff"));
                editListener.onEditUndo();

                faceTab.getChildAt(0).setSelected(true);
                ((TextView)faceTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = faceTab;
                break;
            case R.id.rp:
                analytics.logEvent("edit_face_width");
                faceWidthLabel.setTextColor(Color.parseColor("#009eff"));
                editListener.onEditFaceWidth();

                faceTab.getChildAt(0).setSelected(true);
                ((TextView)faceTab.getChildAt(1)).setTextColor(getResources().getColor(R.color.am));
                selectedTab = faceTab;
                break;
        }
    }
}
