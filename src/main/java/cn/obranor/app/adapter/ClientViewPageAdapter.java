/*
 * Supplies three fixed fragment tabs to a ViewPager. All three fragments are created once in the
 * constructor, and getItem hands back the same instance for positions 0 to 2. FragmentPagerAdapter
 * calls getItem only when no fragment is yet registered for that position, so these instances back
 * the pages. instantiateItem and destroyItem only pass through to the superclass.
 */
package cn.obranor.app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.obranor.app.fragment.ClientFragment1;
import cn.obranor.app.fragment.ClientFragment2;
import cn.obranor.app.fragment.ClientFragment3;

public class ClientViewPageAdapter extends FragmentPagerAdapter{

    // tab数量
    private final int PAGER_COUNT = 3;
    /**
     * Created eagerly in the constructor rather than on first getItem call.
     */
    private ClientFragment1 clientFragment1 = null;
    private ClientFragment2 clientFragment2 = null;
    private ClientFragment3 clientFragment3 = null;

    public ClientViewPageAdapter(FragmentManager fm) {
        super(fm);
        clientFragment1 = new ClientFragment1();
        clientFragment2 = new ClientFragment2();
		clientFragment3 = new ClientFragment3();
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
        // A position outside 0 to 2 leaves fragment null; getCount keeps the ViewPager within that
        // range.
        switch(position){
            case 0:
                fragment = clientFragment1;
                break;
            case 1:
                fragment = clientFragment2;
                break;
            case 2:
                fragment = clientFragment3;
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
