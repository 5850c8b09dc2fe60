/*
 * Robolectric tests for a machine list opened from home. After sign-in, openFromHome waits for the
 * total of 9. The tests switch to the activated tab and follow a row into its detail, refresh
 * after a machine is added to the backend, and search with an empty keyword.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;
import cn.obranor.app.testing.PullPush;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** List my machines, switch to the activated ones and open one. */
@RunWith(RobolectricTestRunner.class)
public class ActDYTActivityTest extends AppTest {

    @Before
    public void signInAsSeedPartner() {
        signIn(MY_ID);
    }

    private ActDYTActivity openFromHome() {
        // The back=index extra marks home as where the screen was opened from; the wait for a
        // total of 9 marks the first load as done.
        ActDYTActivity list = open(ActDYTActivity.class, new Intent(app(), ActDYTActivity.class).putExtra("back", "index"));
        waitFor(() -> "9".equals(text(list, R.id.act_allnum)));
        return list;
    }

    private static String text(ActDYTActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void activatedTabListsActivatedMachinesAndARowOpensItsDetail() {
        ActDYTActivity list = openFromHome();
        assertEquals("6", text(list, R.id.act_actnum));
        assertEquals("3", text(list, R.id.act_nullactnum));
        RecyclerView rv = list.findViewById(R.id.act_recycler);
        // All 9 machines show at first, matching 6 activated plus 3 not activated.
        assertEquals(9, rv.getAdapter().getItemCount());

        click(list, R.id.act_act);
        waitFor(() -> rv.getAdapter().getItemCount() == 6);
        // boundRow builds the row for position 0 of the filtered list; its texts must include both
        // the serial and the activated label.
        View first = boundRow(rv, 0);
        assertTrue(texts(first).contains("SN：DQ2025010007"));
        assertTrue(texts(first).contains("已激活"));

        first.findViewById(R.id.act_layout).performClick();
        ClientDetailDYTActivity detail = follow(list, ClientDetailDYTActivity.class);
        // The detail receives the bare serial, without the "SN：" prefix, in the possn extra.
        assertEquals("DQ2025010007", detail.getIntent().getStringExtra("possn"));
    }

    @Test
    public void pullingTheListShowsAMachineHandedOverMeanwhile() {
        ActDYTActivity list = openFromHome();
        // Machine 15 is copied without its id and with a new serial, so the pull should show 10.
        // The copy is removed afterwards so other tests still see 9.
        JsonObject m = backend.state().byId("machines", 15).deepCopy();
        m.remove("id");
        m.addProperty("sn", "DQ2025019999");
        backend.state().add("machines", m);
        PullPush.pull(list.findViewById(R.id.act_recycler));
        waitFor(() -> "10".equals(text(list, R.id.act_allnum)));
        backend.state().remove("machines", m);
    }

    @Test
    public void searchingWithAnEmptyKeywordAsksForOne() {
        ActDYTActivity list = openFromHome();
        // Clearing toasts first means only a toast from this click can match.
        ShadowToast.reset();
        click(list, R.id.act_btn);
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
    }
}
