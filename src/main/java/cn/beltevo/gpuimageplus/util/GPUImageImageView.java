package cn.beltevo.gpuimageplus.util;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.lorrelio.manly_pro.camera.AspectRatioMeasurer;

/**
 * Shows the captured picture in the preview's shape: with a ratio (width / height) set, it is
 * measured to that ratio inside the space it is given.
 */
public class GPUImageImageView extends AppCompatImageView {
    private final AspectRatioMeasurer measurer = new AspectRatioMeasurer(1);
    private float ratio;

    public GPUImageImageView(Context context) {
        super(context);
    }

    public GPUImageImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio <= 0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measurer.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST), ratio);
        setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
    }
}
