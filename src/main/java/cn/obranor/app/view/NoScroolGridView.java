/*
 * Grid view that measures the full height of its rows instead of a scrolling viewport, so it can
 * sit inside a scrolling parent.
 */
package cn.obranor.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScroolGridView extends GridView {


    public NoScroolGridView(Context context) {
        super(context);
    }

    public NoScroolGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScroolGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The mode takes a spec's top two bits, so MAX_VALUE >> 2 is the largest size a spec can
        // carry; AT_MOST with it lets every row be measured.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
