/*
 * Supplies four fixed fragment tabs to a ViewPager. All four fragments are created once in the
 * constructor, and getItem hands back the same instance for positions 0 to 3, with the third tab
 * being a RankingFragment. FragmentPagerAdapter calls getItem only when no fragment is yet
 * registered for that position, so these instances back the pages. instantiateItem and destroyItem
 * only pass through to the superclass.
 */
package cn.obranor.app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.obranor.app.fragment.MyFragment1;
import cn.obranor.app.fragment.MyFragment2;
import cn.obranor.app.fragment.MyFragment4;
import cn.obranor.app.fragment.RankingFragment;

public class IndexFragmentPagerAdapter extends FragmentPagerAdapter{

    // tab数量
    private final int PAGER_COUNT = 4;
    private MyFragment1 myFragment1 = null;
    private MyFragment2 myFragment2 = null;
    /**
     * Holds the RankingFragment shown at position 2.
     */
    private RankingFragment myFragment3 = null;
    private MyFragment4 myFragment4 = null;

    public IndexFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        myFragment1 = new MyFragment1();
        myFragment2 = new MyFragment2();
		myFragment3 = new RankingFragment();
        myFragment4 = new MyFragment4();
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
                fragment = myFragment1;
                break;
            case 1:
                fragment = myFragment2;
                break;
            case 2:
                fragment = myFragment3;
                break;
            case 3:
                fragment = myFragment4;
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
