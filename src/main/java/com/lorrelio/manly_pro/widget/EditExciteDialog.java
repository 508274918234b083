/*
 * Shows a centred, non-full-width dialog with two buttons. Analytics events are logged under names
 * chosen by the EditExciteType the dialog was created with. The main constructor sets the layout
 * and window size, then logs the show event at construction time, not when show runs. It also
 * wires both buttons. Each button logs its own event, calls the matching ExciteCallback method if
 * one is set, and dismisses. show2 builds a non-cancelable instance with a fixed layout and style,
 * attaches the callback, shows it, and then stretches the window to the full screen.
 */
package com.lorrelio.manly_pro.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.DensityUtil;
import com.lorrelio.manly_pro.common.ScreenUtils;
import com.lorrelio.manly_pro.utils.analytic.AnalyticsTracker;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

public class EditExciteDialog extends Dialog {

    private static int width = 280;
    private static int height = 440;

    private ExciteCallback callback;

    public enum EditExciteType
    {
        INVALID(-1),
        FROM_ABS(0),
        FROM_CHEST(1),
        FROM_MUSCLE(2),
        FROM_FACELIFT(3);

        final int nativeInt;

        EditExciteType(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    /**
     * Stays INVALID when the constructor gets null. In that case every switch falls to default and
     * no event is logged.
     */
    private EditExciteType type = EditExciteType.INVALID;

    private View watchView;

    private View skipView;

    private AnalyticsTracker analytics;

    public interface ExciteCallback
    {
        void onWatch();
        void cancel();
    }

    public EditExciteDialog(EditExciteType type, Context context, int layout, int styleId) {
        this(type, null, context, layout, width, height, styleId);
        // Runs after the main constructor has set the window attributes, so the blur flag is added
        // on top of them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    public void show() {
        super.show();
    }

    /**
     * The two button lookups happen here, so this has to run after setContentView and before
     * bindListeners, which would otherwise get null views.
     */
    private void trackShow()
    {
        watchView = findViewById(R.id.bu);
        skipView = findViewById(R.id.bt);

        switch (type)
        {
            case FROM_ABS:
                analytics.logEvent("ad_abs_video");
                break;
            case FROM_CHEST:
                analytics.logEvent("ad_chest_video");
                break;
            case FROM_MUSCLE:
                analytics.logEvent("ad_muscles_video");
                break;
            case FROM_FACELIFT:
                analytics.logEvent("ad_facelift_video");
                break;
            default:
                break;
        }
    }

    private void bindListeners()
    {
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type)
                {
                    case FROM_ABS:
                        analytics.logEvent("ad_abs_video_skip");
                        break;
                    case FROM_CHEST:
                        analytics.logEvent("ad_chest_video_skip");
                        break;
                    case FROM_MUSCLE:
                        analytics.logEvent("ad_muscles_video_skip");
                        break;
                    case FROM_FACELIFT:
                        analytics.logEvent("ad_facelift_video_skip");
                        break;
                    default:
                        break;
                }
                // callback is read at click time, so setCallback can be called after construction,
                // as show2 does.
                if(callback != null) callback.cancel();
                dismiss();
            }
        });

        watchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type)
                {
                    case FROM_ABS:
                        analytics.logEvent("ad_abs_videoz_look");
                        break;
                    case FROM_CHEST:
                        analytics.logEvent("ad_chest_videoz_look");
                        break;
                    case FROM_MUSCLE:
                        analytics.logEvent("ad_muscles_videoz_look");
                        break;
                    case FROM_FACELIFT:
                        analytics.logEvent("ad_facelift_videoz_look");
                        break;
                    default:
                        break;
                }
                // Each button calls its callback first and then dismisses, so the callback runs
                // while the dialog is still showing.
                if(callback != null) callback.onWatch();
                dismiss();
            }
        });
    }

    public EditExciteDialog(EditExciteType type, MaterialsInfoEntity entity, Context context, int layout, int width, int height, int id) {
        super(context, id);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        float density = getDensity(context);
        // The width leaves 32 dp on each side of the screen, and the height wraps the content.
        attributes.width = ScreenUtils.getScreenWidth() - DensityUtil.dpToPx(64.0F);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.ka);

        if(type != null) this.type = type;

        // Created before trackShow, which logs through it straight away.
        analytics = new AnalyticsTracker(context);

        trackShow();
        bindListeners();
    }

    private float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public void setCallback(ExciteCallback callback)
    {
        this.callback = callback;
    }

    public static EditExciteDialog show2(EditExciteType type,  Context cxt, ExciteCallback callback)
    {
        EditExciteDialog dialog = new EditExciteDialog(type, cxt, R.layout.b6, R.style.ea);
        // Both flags are false, so only the two buttons can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.setCallback(callback);
        dialog.show();

        // These window changes come after show(). They replace the constructor's narrower width
        // with the full screen size, add a transparent background and set a different animation
        // style.
        Window dialogWindow = dialog.getWindow();
        if(dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            lp.width = ScreenUtils.getScreenWidth(); // 设置宽度
            lp.height = ScreenUtils.getScreenHeight();

            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.kk);  //添加动画
        }

        return dialog;
    }
}
