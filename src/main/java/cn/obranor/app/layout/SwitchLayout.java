/*
 * Builds a paged row of income shortcuts. initView turns a fixed table into pages of three
 * tappable cells inside a ViewPager and adds one dot per page. A page listener then highlights the
 * dot for the page on screen. Tapping a cell starts an activity through an action string built
 * from the table and passes the label along. All of this runs once, from the constructor, after
 * list_switch supplies the pager container and the dot group.
 */
package cn.obranor.app.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.obranor.app.R;
import cn.obranor.app.adapter.CurrencyAdapter;

import java.util.ArrayList;
import java.util.List;

public class SwitchLayout extends LinearLayout {
    /**
     * Indexed [page][cell][field]: field 0 is the label, field 1 a mipmap name for the icon and
     * field 2 the suffix of the intent action; an empty label marks a filler cell.
     */
    private String[][][] txtary;

    private ViewPager adViewPager;
    private List<View> pageViews;
    private CurrencyAdapter adapter;
    private ImageView[] imageViews;
    private ImageView imageView;
    private LinearLayout pagerLayout;

    public SwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.list_switch, this);
        initView();
    }

    private void initView(){
        txtary = new String[][][]{
                {{"个人收益","income1","PersonalActivity"},{"划拨货款","income5","PersonalActivity"},{"激活返现","income3","ActBackActivity"}},
                {{"推荐津贴","income4","PromoteActivity"},{"管理津贴","income2","TeamActivity"},{"园丁津贴","income6","PromoteActivity"}},
                {{"导师津贴","income7","PromoteActivity"},{"","",""},{"","",""}}
        };

        pagerLayout=findViewById(R.id.view_pager_content);
        pageViews = new ArrayList<View>();
        adViewPager=new ViewPager(getContext());
        // The sizes of 150 here are raw pixels, not dp.
        ViewGroup.LayoutParams layoutParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150);
        adViewPager.setLayoutParams(layoutParams2);

        for(int i=0;i<txtary.length;i++){
            LinearLayout linearLayout=new LinearLayout(getContext());
            ViewGroup.LayoutParams layoutParams3 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150);
            linearLayout.setLayoutParams(layoutParams3);
            linearLayout.setPadding(10,0,15,0);

            // Each cell gets weight 1, so the three cells of a new, horizontal LinearLayout split
            // the width into thirds; filler cells are still added, which keeps a lone real cell at
            // one third instead of stretching it.
            for(int j=0;j<txtary[i].length;j++){
                TextView textView=new TextView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150);
                params.setMargins(5, 0, 0, 0);
                params.weight = 1;
                textView.setLayoutParams(params);
                // Filler cells get no text, icon, background or click handler.
                if(!txtary[i][j][0].equals("")){
                    textView.setText(txtary[i][j][0]);
                    int res = getResources().getIdentifier(txtary[i][j][1],"mipmap", getContext().getPackageName());
                    final Drawable picture = ContextCompat.getDrawable(getContext(), res);
                    // setCompoundDrawables draws with the drawable's own bounds, so without this
                    // 51×51 box the icon would have no size.
                    picture.setBounds(0, 0, 51, 51);
                    textView.setCompoundDrawables(null, picture, null, null);
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(0,25,0,15);
                    textView.setBackgroundResource(R.drawable.rect_gray_bg);

                    // Copied into final locals so the anonymous listener can capture them; the
                    // loop indices change and can't be captured.
                    final String head=txtary[i][j][0];
                    final String url=txtary[i][j][2];

                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Implicit intent by action name, e.g.
                            // ".activity.Income.PersonalActivity"; an activity has to declare that
                            // action, or startActivity throws ActivityNotFoundException.
                            Intent intent = new Intent(".activity.Income."+url);
                            intent.putExtra("header",head);
                            intent.putExtra("back","income");
                            intent.putExtra("fun","");
                            // The cast that follows assumes the view was built with an Activity
                            // context; any other context makes it throw ClassCastException.
                            getContext().startActivity(intent);

                            ((Activity)getContext()).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }
                    });
                }
                linearLayout.addView(textView);
            }
            pageViews.add(linearLayout);
        }

        pagerLayout.addView(adViewPager);
        adapter = new CurrencyAdapter(pageViews);

        // Has to run after the loop, because it makes one dot for each entry already in pageViews.
        initCirclePoint();

        adViewPager.setAdapter(adapter);
        adViewPager.setOnPageChangeListener(new SwitchLayout.AdPageChangeListener());
    }

    private void initCirclePoint() {
        ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);

        imageViews = new ImageView[pageViews.size()];

        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(getContext());
            // Dots are 20×20 px with 5 px gaps at the sides; only the first starts focused,
            // matching the pager's starting page 0.
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(20, 20);
            LayoutParams cur = new LayoutParams(layoutParams);
            cur.setMargins(5, 0, 5, 0);
            imageView.setLayoutParams(cur);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.mipmap.page_indicator_focused);
            } else {
                imageViews[i].setBackgroundResource(R.mipmap.page_indicator_unfocused);
            }
            group.addView(imageViews[i]);
        }
    }

    /**
     * Receives page changes from adViewPager and keeps the dot row in step; scroll callbacks do
     * nothing.
     */
    private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int arg0) { }

        public void onPageScrolled(int arg0, float arg1, int arg2) { }

        /**
         * arg0 is the selected page, and dots share page indices; e.g. arg0 = 2 of 3 leaves dot 2
         * focused and marks dots 0 and 1 unfocused.
         */
        public void onPageSelected(int arg0) {
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[arg0].setBackgroundResource(R.mipmap.page_indicator_focused);
                if (arg0 != i) {
                    imageViews[i].setBackgroundResource(R.mipmap.page_indicator_unfocused);
                }
            }
        }
    }
}
