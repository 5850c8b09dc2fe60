package cn.obranor.app.activity;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import cn.obranor.app.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J69: the merchant-app (商户App) screen. */
@RunWith(RobolectricTestRunner.class)
public class ShopCodeActivityTest extends AppTest {

    @Test
    public void merchantAppScreenStaysOpen() {
        signIn(MY_ID);
        Intent intent = new Intent(app(), ShopCodeActivity.class);
        intent.putExtra("header", "商户App");
        intent.putExtra("fun", "");
        intent.putExtra("back", "index");
        ShopCodeActivity screen = open(ShopCodeActivity.class, intent);
        assertFalse(screen.isFinishing());
    }
}
