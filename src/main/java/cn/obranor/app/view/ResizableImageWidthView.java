/*
 * An image view whose measured width is the width given by the parent's measure spec, and whose
 * height is scaled from the drawable's intrinsic aspect ratio; with no drawable it measures like a
 * normal image view.
 */
package cn.obranor.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 根据宽度等比例拉伸图片高度。
 */

public class ResizableImageWidthView extends AppCompatImageView {
    public ResizableImageWidthView(Context context) {
        super(context);
    }

    public ResizableImageWidthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int imageWidth = drawable.getIntrinsicWidth();
            int imageHeight = drawable.getIntrinsicHeight();
            // The height is the width times height/width, rounded up: a width of 300 with a
            // 400x300 drawable gives ceil(300 * 300 / 400) = 225.
            int height = (int) Math.ceil(widthSize * (float) imageHeight / (float) imageWidth);
            setMeasuredDimension(widthSize, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
