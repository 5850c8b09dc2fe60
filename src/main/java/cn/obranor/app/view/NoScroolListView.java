/*
 * List view whose measured height covers all its rows, so the list never scrolls on its own.
 */
package cn.obranor.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NoScroolListView extends ListView {

	public NoScroolListView(Context context) {
		super(context);

	}

	public NoScroolListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScroolListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * listView同scrollView有冲突，因为他们的测量属性是多变的 重写onmeasure控制其固定
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size that fits beside the two mode bits, so AT_MOST lets
		// the list report the height of all items.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
