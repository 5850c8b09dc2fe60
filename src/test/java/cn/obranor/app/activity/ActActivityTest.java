/*
 * Robolectric tests for the activation list opened from home. The setup waits for the total of 9
 * machines. The tests then switch to the activated tab and open a machine's detail, edit the
 * merchant named there, refresh the list after a machine is added to the backend, and search with
 * an empty keyword.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older activation list and machine detail, naming a merchant there. */
@RunWith(RobolectricTestRunner.class)
public class ActActivityTest extends AppTest {
    /**
     * A fresh list is opened before every test, so tests share no screen state.
     */
    private ActActivity list;

    @Before
    public void openFromHome() {
        signIn(MY_ID);
        list = open(ActActivity.class, new Intent(app(), ActActivity.class).putExtra("back", "index"));
        // Loading is asynchronous; the total count reaching 9 marks the first load as done.
        waitFor(() -> text(list, R.id.act_allnum).equals("9"));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void anActivatedMachineOpensItsDetailWhereItsMerchantIsNamed() {
        // Of the 9 machines, 6 are activated.
        assertEquals("6", text(list, R.id.act_actnum));
        click(list, R.id.act_act);
        RecyclerView rv = list.findViewById(R.id.act_recycler);
        waitFor(() -> rv.getAdapter().getItemCount() == 6);
        // The list is never laid out in the test, so a row is built and bound by hand. Binding
        // position 2 yields the third activated machine.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, 2);
        View row = h.itemView;
        // The list row uses a full-width colon after SN, while the detail below uses an ASCII one.
        assertEquals("SN：DQ2025010009", ((TextView) row.findViewById(R.id.act_mod)).getText().toString());
        row.findViewById(R.id.act_layout).performClick();

        ClientDetailActivity detail = follow(list, ClientDetailActivity.class);
        waitFor(() -> !text(detail, R.id.ad_partner).isEmpty());
        assertEquals("SN:DQ2025010009", text(detail, R.id.ad_sn));
        assertEquals("李明", text(detail, R.id.ad_partner));

        click(detail, R.id.ad_edit);
        // The edit button opens a dialog whose two fields become the new merchant name and phone.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.reg_edit_name)).setText("晨光文具");
        ((TextView) dialog.findViewById(R.id.reg_edit_tel)).setText("13912345678");
        dialog.findViewById(R.id.reg_submit).performClick();
        assertEquals("修改商户成功", waitForToast());
        assertEquals("13912345678", text(detail, R.id.ad_tel));
        // The new name is stored on the machine as its client.
        assertEquals("晨光文具", backend.state().first("machines", "sn", "DQ2025010009").get("client").getAsString());
    }

    @Test
    public void pullingTheListShowsAMachineHandedOverMeanwhile() {
        // Machine 15 is copied without its id and with a new serial, so it is stored as one more
        // machine; the pull should then raise the total from 9 to 10.
        JsonObject m = backend.state().byId("machines", 15).deepCopy();
        m.remove("id");
        m.addProperty("sn", "DQ2025019999");
        backend.state().add("machines", m);
        PullPush.pull(list.findViewById(R.id.act_recycler));
        waitFor(() -> text(list, R.id.act_allnum).equals("10"));
        // Removing the copy restores the 9 machines the setup of the other tests waits for.
        backend.state().remove("machines", m);
    }

    @Test
    public void searchingWithAnEmptyKeywordAsksForOne() {
        // Clearing toasts first means only a toast from this click can match.
        ShadowToast.reset();
        click(list, R.id.act_btn);
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
    }
}
