/*
 * Robolectric test for the material library screen. It checks the tab titles, the posters on the
 * first tab and that a cover image loads. It then switches to the last tab, whose list holds
 * articles, and follows a tap into the web screen loaded with that article's URL. The tall h2000dp
 * screen lets the whole lists lay out, so their texts can be read.
 */
package cn.obranor.hm.mvp.poster.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.obranor.app.testing.AppTest;
import cn.obranor.hm.R;
import cn.obranor.hm.mvp.WebActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Poster and material library (素材库). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PosterActivityTest extends AppTest {

    @Test
    public void posterTabsListTheirPostersAndLastTabOpensAnArticle() {
        PosterActivity screen = open(PosterActivity.class);
        assertEquals("素材库", screen.getTitle().toString());
        // The tab layout's first child is the container of the tab views, so its child count is
        // the number of tabs.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tab_layout)).getChildAt(0);
        waitFor(() -> tabs.getChildCount() > 0);
        assertEquals(Arrays.asList("产品海报", "招商海报", "节日海报", "讲武堂"), texts(tabs));
        ViewPager pager = screen.findViewById(R.id.view_pager);
        waitFor(() -> texts(pager).contains("海报7"));
        // The exact list pins down which posters belong to the first tab and in what order.
        assertEquals(Arrays.asList("海报1", "海报4", "海报7"), texts(find(pager.getChildAt(0))));
        // Checks that the first poster's cover actually gets an image, not just that the view
        // exists.
        waitForImage(find(pager.getChildAt(0)).getChildAt(0).findViewById(R.id.iv_cover));

        tabs.getChildAt(3).performClick();
        waitFor(() -> texts(pager).contains("新手入门：如何激活电签POS"));
        // The pager's child order need not match page order, so the article page is found by its
        // text instead of by index.
        RecyclerView articles = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (texts(pager.getChildAt(i)).contains("新手入门：如何激活电签POS")) {
                articles = find(pager.getChildAt(i));
            }
        }
        // The first text of the second row is its title.
        assertEquals("视频：开机与绑定", texts(articles.getChildAt(1)).get(0));
        articles.getChildAt(0).performClick();
        WebActivity web = follow(screen, WebActivity.class);
        assertEquals("新手入门：如何激活电签POS", web.getTitle().toString());
        // The last loaded URL is read from the WebView's shadow and must be the tapped article's
        // own address.
        assertEquals("http://api.courses.example/mobile/course/index/id/1.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Returns the first RecyclerView at or under v, searching depth-first, or null if there is
     * none.
     */
    private static RecyclerView find(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
