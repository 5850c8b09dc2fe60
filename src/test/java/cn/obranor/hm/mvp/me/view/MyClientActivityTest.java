package cn.obranor.hm.mvp.me.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.obranor.app.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J84: my clients. */
@RunWith(RobolectricTestRunner.class)
public class MyClientActivityTest extends AppTest {

    @Test
    public void myClientsShowsAnEmptyListForTheModulesAnonymousUser() {
        MyClientActivity screen = open(MyClientActivity.class);
        assertEquals("我的客户", screen.getTitle().toString());
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("暂无数据"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
