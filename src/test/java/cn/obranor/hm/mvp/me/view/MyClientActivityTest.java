/*
 * Robolectric test that signs in, opens the client screen and checks that its list fills from the
 * backend with the expected merchants.
 */
package cn.obranor.hm.mvp.me.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.testing.AppTest;
import cn.obranor.hm.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My clients. */
@RunWith(RobolectricTestRunner.class)
public class MyClientActivityTest extends AppTest {

    @Test
    public void myClientsListsTheMerchantsOfMyMachinesAndCodes() {
        signIn(MY_ID);
        MyClientActivity screen = open(MyClientActivity.class);
        assertEquals("我的客户", screen.getTitle().toString());
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The adapter may be set only after the data arrives, so both a null adapter and an empty
        // one mean the load is not finished.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Nine is a fixed count tied to the signed-in account's data, so changing that data
        // changes this number.
        assertEquals(9, list.getAdapter().getItemCount());
        // Texts are read from the whole decor view, so the merchant name and phone number pass
        // wherever they appear among the laid-out rows.
        List<String> shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown.contains("百味烧烤"));
        assertTrue(shown.contains("13910031676"));
    }
}
