/*
 * Follows the Me tab's four_activity entry to RecordActivity, which lists one row per member who
 * received machines from MY_ID, and from a row to RecordDetailActivity, whose record_act and
 * record_unact tabs filter that member's machines. It then copies one of MY_ID's transfers to a
 * new recipient, 1007, in the backend and pulls to refresh, expecting a third member row.
 */
package cn.obranor.app.activity.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;
import cn.obranor.app.testing.PullPush;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** See machine transfer (划拨) records and their machines. */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest extends AppTest {

    /**
     * Takes any View rather than an Activity, so it reads list rows and window decor views alike.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsPerMemberOpenTheirActivatedAndUnactivatedMachines() {
        signIn(MY_ID);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_myself);
        click(main, R.id.four_activity);
        RecordActivity records = follow(main, RecordActivity.class);
        RecyclerView members = records.findViewById(R.id.record_recycler);
        waitFor(() -> members.getChildCount() > 0);
        assertEquals(2, members.getAdapter().getItemCount());
        // Row 0 is the member listed first; it shows 4 machines, split in the detail screen into 3
        // activated and 1 not activated.
        View latest = members.getChildAt(0);
        assertEquals("刘芳", text(latest, R.id.record_name));
        assertEquals("4", text(latest, R.id.record_count));
        assertEquals("手机号：13800000003", text(latest, R.id.record_tel));
        // all_header is looked up through the window's decor view because the helper takes a View.
        assertEquals("划拨记录", text(records.getWindow().getDecorView(), R.id.all_header));
        latest.performClick();

        RecordDetailActivity detail = follow(records, RecordDetailActivity.class);
        RecyclerView machines = detail.findViewById(R.id.record_recycler);
        waitFor(() -> machines.getAdapter() != null && machines.getAdapter().getItemCount() > 0);
        assertEquals("已激活（3）", text(detail.getWindow().getDecorView(), R.id.record_act));
        assertEquals("未激活（1）", text(detail.getWindow().getDecorView(), R.id.record_unact));
        // The activated tab is shown first, so the adapter starts with its 3 machines.
        assertEquals(3, machines.getAdapter().getItemCount());
        click(detail, R.id.record_unact);
        // After switching to record_unact, both the adapter count and the laid-out children must
        // reach 1 before the only row is read.
        waitFor(() -> machines.getAdapter().getItemCount() == 1 && machines.getChildCount() == 1);
        assertEquals("SN:DQ2025010024", text(machines.getChildAt(0), R.id.record_sn));

        // A copy with a fresh id and to_id 1007 adds a transfer to a member not yet listed, so the
        // member count rises from 2 to 3 after the pull.
        JsonObject toNew = backend.state().where("transfers", "from_id", 1002).get(0).deepCopy();
        toNew.addProperty("id", backend.state().nextId("transfers"));
        toNew.addProperty("to_id", 1007);
        backend.state().add("transfers", toNew);
        PullPush.pull(records.findViewById(R.id.record_refresh));
        waitFor(() -> members.getAdapter().getItemCount() == 3);
    }
}
