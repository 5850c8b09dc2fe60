/*
 * Supplies a ViewPager with three fixed team pages. The three fragments are created once in the
 * constructor, and getItem hands back the instance matching each position.
 */
package cn.obranor.app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.obranor.app.fragment.TeamFragment1;
import cn.obranor.app.fragment.TeamFragment2;
import cn.obranor.app.fragment.TeamFragment3;

public class TeamViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must equal the number of cases in getItem, or a page index would get no fragment.
         */
        private final int PAGER_COUNT = 3;
        private TeamFragment1 teamFragment1 = null;
        private TeamFragment2 teamFragment2 = null;
        private TeamFragment3 teamFragment3 = null;

    public TeamViewPagerAdapter(FragmentManager fm) {
        super(fm);
            // Created up front. FragmentPagerAdapter asks getItem only when the FragmentManager
            // holds no fragment for that page, so an instance is used only the first time its page
            // is made.
            teamFragment1 = new TeamFragment1();
            teamFragment2 = new TeamFragment2();
            teamFragment3 = new TeamFragment3();
    }

        @Override
        public int getCount() {
            return PAGER_COUNT;
        }

        @Override
        public Object instantiateItem(ViewGroup vg, int position) {
            return super.instantiateItem(vg, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Any position outside 0 to 2 returns null.
            switch (position) {
                case 0:
                    fragment = teamFragment1;
                    break;
                case 1:
                    fragment = teamFragment2;
                    break;
                case 2:
                    fragment = teamFragment3;
                    break;
            }
            return fragment;
        }
}
