/*
 * Robolectric tests for the banner pop-up, shown over the poster screen with a list of banners.
 * Pressing next hides the dialog and shows it again after the looper advances 300 ms, now on the
 * following banner. The next button is invisible on the last banner. Tapping the cover closes the
 * dialog and opens the web screen for that banner, and the close icon dismisses the dialog.
 */
package cn.obranor.hm.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import cn.obranor.app.testing.AppTest;
import cn.obranor.hm.R;
import cn.obranor.hm.mvp.WebActivity;
import cn.obranor.hm.mvp.bean.BannerBean;
import cn.obranor.hm.mvp.poster.view.PosterActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home banner pop-up. */
@RunWith(RobolectricTestRunner.class)
public class BannerDialogTest extends AppTest {
    /**
     * Each banner is built from a title, a page URL and an image URL; the assertions on SECOND use
     * the first two.
     */
    private static final BannerBean FIRST = new BannerBean("分润规则详解",
            "http://api.courses.example/mobile/course/index/id/2.html", "http://api.shop.example/static/banner/home1.jpg");
    private static final BannerBean SECOND = new BannerBean("团队管理技巧",
            "http://api.courses.example/mobile/course/index/id/3.html", "http://api.shop.example/static/banner/home2.jpg");

    @Test
    public void nextShowsTheLastBannerWhoseTapOpensItsPage() {
        PosterActivity screen = open(PosterActivity.class);
        BannerDialog dialog = new BannerDialog(screen).setBanner(Arrays.asList(FIRST, SECOND));
        dialog.show();
        idle();
        // Waits for the cover image to load before pressing next.
        waitForImage(dialog.findViewById(R.id.iv_cover));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_next).getVisibility());

        // The dialog is dismissed first and shown again only after a delay, so it is not showing
        // right after the click.
        dialog.findViewById(R.id.tv_next).performClick();
        assertFalse(dialog.isShowing());
        // Advancing the main looper's clock by 300 ms runs the delayed reshow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(dialog.isShowing());
        // Next is invisible once the last banner is shown.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tv_next).getVisibility());

        dialog.findViewById(R.id.iv_cover).performClick();
        assertFalse(dialog.isShowing());
        // The web screen opened by the cover tap carries the second banner's title and URL.
        WebActivity web = follow(screen, WebActivity.class);
        assertEquals("团队管理技巧", web.getTitle().toString());
        assertEquals(SECOND.getUrl(), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void closeButtonDismissesThePopUp() {
        BannerDialog dialog = new BannerDialog(open(PosterActivity.class)).setBanner(Arrays.asList(FIRST));
        dialog.show();
        // With a single banner, next is invisible from the start.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tv_next).getVisibility());
        dialog.findViewById(R.id.iv_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
