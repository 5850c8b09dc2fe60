/*
 * Covers the POS client screen opened from home button main_btn8. It tests the tab labels, the
 * unregistered tab's machine list, registering a merchant on a machine through the dialog,
 * pull-to-refresh and the empty-keyword search guard. The unregistered list lives in a
 * ClientFragment1's view, so it is found through the support fragment manager rather than the
 * activity layout. Registering must move one machine across: the labels go from 4/2 to 5/1, and
 * the backend machine gets the client name.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.fragment.ClientFragment1;
import cn.obranor.app.testing.AppTest;
import cn.obranor.app.testing.PullPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My POS clients (unregistered / registered / ranking tabs) and registering a merchant. */
@RunWith(RobolectricTestRunner.class)
public class ClientDYTActivityTest extends AppTest {

    private ClientDYTActivity openFromHome() {
        signIn(MY_ID);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.main_btn8);
        ClientDYTActivity c = follow(main, ClientDYTActivity.class);
        // Both conditions are needed. The label shows the counts have loaded, and the child count
        // shows the list is laid out for getChildAt.
        waitFor(() -> label(c, R.id.fragment_register).startsWith("已登记(") && unregisteredList(c).getChildCount() > 0);
        return c;
    }

    private static String label(ClientDYTActivity c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
    }

    private static View unregisteredTab(ClientDYTActivity c) {
        // Returns the view of the first ClientFragment1 found. getView is null until that fragment
        // has created its view.
        for (Fragment f : c.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClientFragment1) {
                return f.getView();
            }
        }
        // An AssertionError makes a missing tab a clear test failure instead of a
        // NullPointerException further on.
        throw new AssertionError("no unregistered tab");
    }

    private static RecyclerView unregisteredList(ClientDYTActivity c) {
        return unregisteredTab(c).findViewById(R.id.team_recycler);
    }

    @Test
    public void registeringAMerchantMovesTheMachineToRegistered() {
        ClientDYTActivity c = openFromHome();
        assertEquals("我的客户", label(c, R.id.all_header));
        assertEquals("已登记(4)", label(c, R.id.fragment_register));
        assertEquals("未登记(2)", label(c, R.id.fragment_unregistered));
        RecyclerView list = unregisteredList(c);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("DQ2025010009", ((TextView) row.findViewById(R.id.edit_model)).getText().toString());
        row.findViewById(R.id.edit_btn).performClick();
        // idle lets the click show its dialog before getLatestDialog is read.
        idle();
        Dialog register = ShadowDialog.getLatestDialog();
        ((EditText) register.findViewById(R.id.reg_edit_name)).setText("星光超市");
        ((EditText) register.findViewById(R.id.reg_edit_tel)).setText("13912345678");
        register.findViewById(R.id.reg_submit).performClick();
        assertEquals("修改商户成功", waitForToast());
        // The labels change only after the backend replies, so the test waits for 5 before
        // checking that the unregistered side dropped to 1.
        waitFor(() -> label(c, R.id.fragment_register).equals("已登记(5)"));
        assertEquals("未登记(1)", label(c, R.id.fragment_unregistered));
        assertEquals("星光超市", backend.state().first("machines", "sn", "DQ2025010009").get("client").getAsString());
    }

    @Test
    public void pullingReloadsTheUnregisteredMachines() {
        RecyclerView list = unregisteredList(openFromHome());
        RecyclerView.Adapter<?> before = list.getAdapter();
        PullPush.pull(list);
        waitFor(() -> list.getAdapter() != before && list.getChildCount() > 0);
        // Nothing changed in the backend, so the new adapter must hold as many rows as the old
        // one.
        assertEquals(before.getItemCount(), list.getAdapter().getItemCount());
    }

    @Test
    public void searchingWithoutAKeywordAsksForOne() {
        ClientDYTActivity c = openFromHome();
        // The keyword field is left empty, so this click must only raise the prompt toast.
        unregisteredTab(c).findViewById(R.id.client_btn).performClick();
        assertEquals("请输入关键词", waitForToast());
    }
}
