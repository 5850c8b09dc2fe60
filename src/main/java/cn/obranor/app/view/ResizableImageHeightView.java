/*
 * An image view whose measured height is the height given by the parent's measure spec, and whose
 * width is scaled from the drawable's intrinsic aspect ratio; with no drawable it measures like a
 * normal image view.
 */
package cn.obranor.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 根据高度等比例拉伸图片宽度。
 */

public class ResizableImageHeightView extends AppCompatImageView {
    public ResizableImageHeightView(Context context) {
        super(context);
    }

    public ResizableImageHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int imageWidth = drawable.getIntrinsicWidth();
            int imageHeight = drawable.getIntrinsicHeight();
            // The width is the height times width/height, rounded up: a height of 100 with a
            // 300x200 drawable gives ceil(100 * 300 / 200) = 150.
            int width = (int) Math.ceil(heightSize * (float) imageWidth / (float) imageHeight);
            setMeasuredDimension(width, heightSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
