/*
 * Shows three tabs over a pager whose pages come from TeamViewPagerAdapter. Tapping a tab moves
 * the pager to its page. When the pager starts settling, the listener colours the matching tab and
 * slides the direct_view indicator from its last offset to that tab's third of the screen.
 * original carries the indicator's offset from one settle to the next, so each animation starts
 * where the previous one ended.
 */
package cn.obranor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.TeamViewPagerAdapter;
import cn.obranor.app.view.NoScrollViewPager;

/**
 * 功能 ：我的团队，分三页.
 */
public class TeamActivity extends CheckActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Page indexes shared by the tab clicks and the settle handler; the clicks map
     * fragment_direct, fragment_indirect and fragment_ranking to 0, 1 and 2.
     */
    public static final int PAGE_ONE = 0;
    public static final int PAGE_TWO = 1;
    public static final int PAGE_THREE = 2;

    /**
     * Last x offset the indicator was animated to; it starts at 0, under the first tab.
     */
    private float original;

    private View direct_view;
    private NoScrollViewPager viewPager;
    private TextView f_direct;
    private TextView f_indirect;
    private TextView f_ranking;

    /**
     * Full screen width in pixels, and each tab takes a third of it, so on a 1080px screen the
     * indicator offsets are 0, 360 and 720.
     */
    private int sreenWidth;

    private TeamViewPagerAdapter tAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        bindViews();
    }

    private void bindViews() {
        tAdapter = new TeamViewPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.tabpager);
        direct_view = findViewById(R.id.direct_view);
        f_direct = findViewById(R.id.fragment_direct);
        f_indirect = findViewById(R.id.fragment_indirect);
        f_ranking = findViewById(R.id.fragment_ranking);
        viewPager.setAdapter(tAdapter);
        // The page-change listener is added after the first page is set, so the initial selection
        // sends it no callback.
        viewPager.setCurrentItem(PAGE_ONE);
        viewPager.addOnPageChangeListener(this);
        f_direct.setOnClickListener(this);
        f_indirect.setOnClickListener(this);
        f_ranking.setOnClickListener(this);
        sreenWidth = tu.getScreenWidth(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_direct:
                viewPager.setCurrentItem(PAGE_ONE);
                break;
            case R.id.fragment_indirect:
                viewPager.setCurrentItem(PAGE_TWO);
                break;
            case R.id.fragment_ranking:
                viewPager.setCurrentItem(PAGE_THREE);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Tab colours and the indicator change only when scrolling settles, not here.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the settling state is acted on, and the page read from getCurrentItem picks the tab
        // to highlight.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            switch (viewPager.getCurrentItem()) {
                case PAGE_ONE:
                    f_direct.setTextColor(getResources().getColor(R.color.maincolor));
                    f_indirect.setTextColor(getResources().getColor(R.color.c222222));
                    f_ranking.setTextColor(getResources().getColor(R.color.c222222));
                    // The indicator animates from its previous offset to the tab's position, then
                    // original is updated to that position so the next move starts from here.
                    tu.viewanimation(direct_view, original, 0);
                    original = 0;
                    break;
                case PAGE_TWO:
                    f_direct.setTextColor(getResources().getColor(R.color.c222222));
                    f_indirect.setTextColor(getResources().getColor(R.color.maincolor));
                    f_ranking.setTextColor(getResources().getColor(R.color.c222222));
                    tu.viewanimation(direct_view, original, sreenWidth * 1f / 3);
                    original = sreenWidth * 1f / 3;
                    break;
                case PAGE_THREE:
                    f_direct.setTextColor(getResources().getColor(R.color.c222222));
                    f_indirect.setTextColor(getResources().getColor(R.color.c222222));
                    f_ranking.setTextColor(getResources().getColor(R.color.maincolor));
                    tu.viewanimation(direct_view, original, sreenWidth * 2f / 3);
                    original = sreenWidth * 2f / 3;
                    break;
            }
        }
    }
}
