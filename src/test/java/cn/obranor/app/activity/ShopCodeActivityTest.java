/*
 * Opens the merchant-app screen with header, fun and back extras, then checks that it stays open,
 * shows the header, and contains both the download-code title and the scan instruction among its
 * texts.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The merchant-app (商户App) screen. */
@RunWith(RobolectricTestRunner.class)
public class ShopCodeActivityTest extends AppTest {

    @Test
    public void merchantAppScreenShowsItsDownloadCode() {
        signIn(MY_ID);
        Intent intent = new Intent(app(), ShopCodeActivity.class);
        intent.putExtra("header", "商户App");
        intent.putExtra("fun", "");
        intent.putExtra("back", "index");
        ShopCodeActivity screen = open(ShopCodeActivity.class, intent);
        // A screen that finished itself on these extras would fail here, before any text is
        // checked.
        assertFalse(screen.isFinishing());
        assertEquals("商户App", ((TextView) screen.findViewById(R.id.all_header)).getText().toString());
        assertTrue(texts(screen.findViewById(android.R.id.content)).containsAll(Arrays.asList("商户App下载码", "扫码下载商户App")));
    }
}
