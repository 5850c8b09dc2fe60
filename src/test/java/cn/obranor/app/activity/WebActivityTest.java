/*
 * Starts WebActivity with header, fun and a relative url extra, then checks that the header shows
 * the title and that the WebView loads the url under the API base.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The generic web page (opened directly: nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest extends AppTest {

    @Test
    public void pageLoadsTheAppsUrlUnderItsTitle() {
        signIn(MY_ID);
        Intent intent = new Intent(app(), WebActivity.class);
        intent.putExtra("header", "活动详情");
        intent.putExtra("fun", "");
        // A relative path; the loaded URL asserted below is this path appended to the API base.
        intent.putExtra("url", "mobile/article/index/id/1.html");
        WebActivity page = open(WebActivity.class, intent);
        assertEquals("活动详情", ((TextView) page.findViewById(R.id.all_header)).getText().toString());
        WebView web = page.findViewById(R.id.web_detail);
        assertEquals("https://api.example/mobile/article/index/id/1.html", shadowOf(web).getLastLoadedUrl());
    }
}
