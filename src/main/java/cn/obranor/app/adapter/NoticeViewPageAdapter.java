/*
 * Supplies four fixed notice fragment tabs to a ViewPager. All four fragments are created once in
 * the constructor, and getItem hands back the same instance for positions 0 to 3.
 * FragmentPagerAdapter calls getItem only when no fragment is yet registered for that position, so
 * these instances serve as the pages. instantiateItem and destroyItem only pass through to the
 * superclass, so paging behaves as in FragmentPagerAdapter.
 */
package cn.obranor.app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.obranor.app.fragment.NoticeFragment1;
import cn.obranor.app.fragment.NoticeFragment2;
import cn.obranor.app.fragment.NoticeFragment3;
import cn.obranor.app.fragment.NoticeFragment4;

public class NoticeViewPageAdapter extends FragmentPagerAdapter{

    // tab数量
    private final int PAGER_COUNT = 4;
    /**
     * Created eagerly in the constructor rather than on first getItem call.
     */
    private NoticeFragment1 noticeFragment1 = null;
    private NoticeFragment2 noticeFragment2 = null;
    private NoticeFragment3 noticeFragment3 = null;
    private NoticeFragment4 noticeFragment4 = null;

    public NoticeViewPageAdapter(FragmentManager fm) {
        super(fm);
        noticeFragment1 = new NoticeFragment1();
        noticeFragment2 = new NoticeFragment2();
		noticeFragment3 = new NoticeFragment3();
        noticeFragment4 = new NoticeFragment4();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A position outside 0 to 3 leaves fragment null; getCount keeps the ViewPager within that
        // range.
        switch(position){
            case 0:
                fragment = noticeFragment1;
                break;
            case 1:
                fragment = noticeFragment2;
                break;
            case 2:
                fragment = noticeFragment3;
                break;
            case 3:
                fragment = noticeFragment4;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of cases in getItem.
        return PAGER_COUNT;
	}
}
