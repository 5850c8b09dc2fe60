package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.fragment.TeamFragment1;
import cn.obranor.app.testing.AppTest;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J38: transfer (划拨) machines to a team member. */
@RunWith(RobolectricTestRunner.class)
public class PosActivityTest extends AppTest {

    /** Team list → first direct member (芳芳, 1004) → 划拨. */
    private PosActivity openTransferToFirstMember() {
        signIn(MY_ID);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.main_btn7);
        TeamActivity team = follow(main, TeamActivity.class);
        RecyclerView list = null;
        for (Fragment f : team.getSupportFragmentManager().getFragments()) {
            if (f instanceof TeamFragment1) {
                list = f.getView().findViewById(R.id.team_recycler);
            }
        }
        RecyclerView direct = list;
        waitFor(() -> direct.getChildCount() > 0);
        direct.getChildAt(0).findViewById(R.id.team_layout).performClick();
        TeamDetailActivity d = follow(team, TeamDetailActivity.class);
        // 划拨 opens once the member's detail and my machine count have both come in
        waitFor(() -> {
            d.findViewById(R.id.td_click).performClick();
            return shadowOf(d).peekNextStartedActivity() != null;
        });
        PosActivity pos = follow(d, PosActivity.class);
        RecyclerView machines = pos.findViewById(R.id.pos_recycler);
        waitFor(() -> machines.getChildCount() > 0);
        return pos;
    }

    @Test
    public void selectedMachineIsTransferredToTheMember() {
        PosActivity pos = openTransferToFirstMember();
        assertEquals("3", ((TextView) pos.findViewById(R.id.pos_num)).getText().toString());
        RecyclerView machines = pos.findViewById(R.id.pos_recycler);
        assertEquals("DQ2025010013", ((TextView) machines.getChildAt(0).findViewById(R.id.pc_mod)).getText().toString());
        machines.getChildAt(0).findViewById(R.id.pc_click).performClick();
        assertEquals("确认划拨(1台)", ((TextView) pos.findViewById(R.id.pos_btn)).getText().toString());
        click(pos, R.id.pos_btn);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.oper_confirm).performClick();
        assertEquals("划拨成功", waitForToast());
        assertEquals(1004, backend.state().first("machines", "sn", "DQ2025010013").get("partner_id").getAsInt());
        List<JsonObject> moves = backend.state().where("transfers", "sn", "DQ2025010013");
        assertEquals(1002, moves.get(moves.size() - 1).get("from_id").getAsInt());
        waitFor(() -> "2".equals(((TextView) pos.findViewById(R.id.pos_num)).getText().toString()));
    }

    @Test
    public void confirmingWithNothingSelectedAsksForAMachine() {
        PosActivity pos = openTransferToFirstMember();
        click(pos, R.id.pos_btn);
        assertEquals("请选择要划拨的机具", waitForToast());
    }
}
