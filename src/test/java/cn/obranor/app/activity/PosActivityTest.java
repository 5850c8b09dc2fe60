/*
 * Tests transferring machines to a team member, starting from the first direct member's detail
 * screen reached through TeamMemberTest. The helper waits until the member detail and the machine
 * count have both loaded, taps transfer, then waits for machine rows to be laid out. The tests
 * select rows, read the confirm button's count, and after confirming check the backend's machines
 * and transfers collections. One test adds a machine to the backend and removes it again at the
 * end.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.R;
import cn.obranor.app.testing.PullPush;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Transfer (划拨) machines to a team member. */
@RunWith(RobolectricTestRunner.class)
public class PosActivityTest extends TeamMemberTest {

    /** Team list → first direct member (芳芳, 1004) → 划拨. */
    private PosActivity openTransferToFirstMember() {
        TeamDetailActivity d = openFirstDirectMember();
        // 划拨 opens once the member's detail and my machine count have both come in
        settle();
        d.findViewById(R.id.td_click).performClick();
        PosActivity pos = follow(d, PosActivity.class);
        RecyclerView machines = pos.findViewById(R.id.pos_recycler);
        // Machine rows are laid out only after the list arrives; the tests read child views, so at
        // least one must exist.
        waitFor(() -> machines.getChildCount() > 0);
        return pos;
    }

    @Test
    public void selectedMachineIsTransferredToTheMember() {
        PosActivity pos = openTransferToFirstMember();
        // Three machines are available before the transfer.
        assertEquals("3", ((TextView) pos.findViewById(R.id.pos_num)).getText().toString());
        RecyclerView machines = pos.findViewById(R.id.pos_recycler);
        assertEquals("DQ2025010013", ((TextView) machines.getChildAt(0).findViewById(R.id.pc_mod)).getText().toString());
        machines.getChildAt(0).findViewById(R.id.pc_click).performClick();
        // Selecting one row changes the button label to count one machine.
        assertEquals("确认划拨(1台)", ((TextView) pos.findViewById(R.id.pos_btn)).getText().toString());
        click(pos, R.id.pos_btn);
        // The confirm button opens a dialog, and its oper_confirm button sends the transfer.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.oper_confirm).performClick();
        assertEquals("划拨成功", waitForToast());
        // The machine now belongs to 1004. Several transfer records may exist for this sn, so the
        // last one is read and must name 1002 as the sender.
        assertEquals(1004, backend.state().first("machines", "sn", "DQ2025010013").get("partner_id").getAsInt());
        List<JsonObject> moves = backend.state().where("transfers", "sn", "DQ2025010013");
        assertEquals(1002, moves.get(moves.size() - 1).get("from_id").getAsInt());
        // The count drops from 3 to 2 only once the list reloads after the toast, so the test
        // waits for it.
        waitFor(() -> "2".equals(((TextView) pos.findViewById(R.id.pos_num)).getText().toString()));
    }

    @Test
    public void pullingTheListShowsAMachineHandedOverMeanwhile() {
        PosActivity pos = openTransferToFirstMember();
        RecyclerView machines = pos.findViewById(R.id.pos_recycler);
        // This is a copy of machine 15 with its id removed, so add assigns a new id, and it gets a
        // new sn. It appears in the list only after a reload.
        JsonObject m = backend.state().byId("machines", 15).deepCopy();
        m.remove("id");
        m.addProperty("sn", "DQ2025019999");
        backend.state().add("machines", m);
        // The second row is selected before the pull, so the test can check that the selection is
        // not kept across a reload.
        machines.getChildAt(1).findViewById(R.id.pc_click).performClick();
        PullPush.pull(machines);
        // The 3 shown machines plus the 1 added give 4 rows.
        waitFor(() -> machines.getAdapter().getItemCount() == 4 && machines.getChildCount() > 0);
        View first = machines.getChildAt(0).findViewById(R.id.pc_click);
        // Tapping the first row twice selects and then deselects it. The button reads 0 machines,
        // which shows the earlier selection was cleared by the reload.
        first.performClick();
        first.performClick();
        assertEquals("确认划拨(0台)", ((TextView) pos.findViewById(R.id.pos_btn)).getText().toString());
        backend.state().remove("machines", m);
    }

    @Test
    public void confirmingWithNothingSelectedAsksForAMachine() {
        PosActivity pos = openTransferToFirstMember();
        // With no row selected, the confirm button shows a toast instead of the dialog.
        click(pos, R.id.pos_btn);
        assertEquals("请选择要划拨的机具", waitForToast());
    }
}
