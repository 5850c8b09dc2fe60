/*
 * Pages a ViewPager through a prebuilt list of views: the page at each index is the view at that
 * index, added to the ViewPager when instantiated and removed when destroyed. That view is also
 * the page key, so isViewFromObject is an identity check.
 */
package cn.obranor.app.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class CurrencyAdapter extends PagerAdapter {

	private List<View> views = null;

	public CurrencyAdapter(List<View> views) {
		super();
		this.views = views;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		// The returned view is the key later passed to destroyItem and isViewFromObject.
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
