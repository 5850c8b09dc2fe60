/*
 * Robolectric tests for the quota transfer list. Row 0 is a header with the signed-in partner's
 * usable count and invite count; each later row is a team member with their balance. A member's
 * action button opens a dialog to transfer an amount. The tests check the quotas stored in the
 * backend on both sides, the refreshed rows, input refusal, and the newest-first record screen
 * reached from the title bar.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** Transfer quick-pay quota to a team member; see the transfer records. */
@RunWith(RobolectricTestRunner.class)
public class ActKJActivityTest extends AppTest {
    private ActKJActivity kj;
    private RecyclerView rv;

    @Before
    public void openFromMachineList() {
        signIn(MY_ID);
        kj = open(ActKJActivity.class, new Intent(app(), ActKJActivity.class)
                .putExtra("header", "快捷").putExtra("fun", "transferRecord"));
        rv = kj.findViewById(R.id.recycler_view);
        // Three items means the header plus two invited members.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
    }

    private View memberRow(String name) {
        // Row 0 is the header, so the search starts at 1. A name with no row fails the test at
        // once.
        for (int i = 1; i < rv.getAdapter().getItemCount(); i++) {
            View r = boundRow(rv, i);
            if (((TextView) r.findViewById(R.id.tv_name)).getText().toString().equals(name)) return r;
        }
        throw new AssertionError("no row for " + name);
    }

    private static int quota(String id) {
        // Quotas are read from the partner's vf_quota field, the value the header and member rows
        // display.
        return backend.state().partnerById(id).get("vf_quota").getAsInt();
    }

    private Dialog transferDialogFor(String name) {
        memberRow(name).findViewById(R.id.tv_action).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void transferringQuotaMovesItToTheMemberAndReloadsTheHeader() {
        // Both quotas are read before the transfer so the checks below depend only on the 3 moved,
        // not on the seeded values.
        int mine = quota(MY_ID), his = quota("1003");
        assertEquals("可使用次数:" + mine, ((TextView) boundRow(rv, 0).findViewById(R.id.tv_enable_count)).getText().toString());
        assertEquals("已邀请人数:2", ((TextView) boundRow(rv, 0).findViewById(R.id.tv_invite_count)).getText().toString());
        assertEquals(String.valueOf(his), ((TextView) memberRow("张伟").findViewById(R.id.tv_balance)).getText().toString());

        Dialog dialog = transferDialogFor("张伟");
        ((TextView) dialog.findViewById(R.id.ed_content)).setText("3");
        dialog.findViewById(R.id.btn_submit).performClick();

        assertEquals("划转成功", waitForToast());
        // The 3 leave the sender and reach member 1003: mine becomes mine − 3 and his becomes his
        // + 3.
        assertEquals(mine - 3, quota(MY_ID));
        assertEquals(his + 3, quota("1003"));
        // The header reloads asynchronously after the success toast, so its count is awaited
        // rather than read at once.
        waitFor(() -> ((TextView) boundRow(rv, 0).findViewById(R.id.tv_enable_count)).getText().toString().equals("可使用次数:" + (mine - 3)));
        assertEquals(String.valueOf(his + 3), ((TextView) memberRow("张伟").findViewById(R.id.tv_balance)).getText().toString());
    }

    @Test
    public void pullingTheListShowsMyQuotaAnew() {
        JsonObject me = backend.state().partnerById(MY_ID);
        int mine = quota(MY_ID);
        // The quota is raised by 10 directly in the backend, so only a pull can bring the header
        // up to date. The value is put back at the end.
        me.addProperty("vf_quota", mine + 10);
        PullPush.pull(rv);
        waitFor(() -> ((TextView) boundRow(rv, 0).findViewById(R.id.tv_enable_count)).getText().toString()
                .equals("可使用次数:" + (mine + 10)));
        me.addProperty("vf_quota", mine);
    }

    @Test
    public void anEmptyOrFractionalAmountAsksForTheAmountAndSendsNothing() {
        int mine = quota(MY_ID);
        Dialog dialog = transferDialogFor("刘芳");
        // An empty amount is refused with a toast.
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入划拨数量", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((TextView) dialog.findViewById(R.id.ed_content)).setText("1.5");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入划拨数量", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(mine, quota(MY_ID));
    }

    @Test
    public void titleBarOpensTheTransferRecordsNewestFirst() {
        // The expected first record is the 1002 transfer with the greatest add_time compared as
        // text.
        JsonObject newest = backend.state().where("vf_transfers", "from_id", 1002).stream()
                .max(java.util.Comparator.comparing(t -> t.get("add_time").getAsString())).get();
        assertEquals(View.VISIBLE, kj.findViewById(R.id.tv_transfer_record).getVisibility());
        click(kj, R.id.tv_transfer_record);
        ActKJTransferRecordActivity records = follow(kj, ActKJTransferRecordActivity.class);
        assertEquals("划转记录", ((TextView) records.findViewById(R.id.all_header)).getText().toString());
        RecyclerView list = records.findViewById(R.id.recycler_view);
        int sent = backend.state().where("vf_transfers", "from_id", 1002).size();
        waitFor(() -> list.getAdapter().getItemCount() == sent);
        // getChildAt needs laid-out children. The list is measured at exactly 1080 wide, allowed
        // up to 2000 tall, and laid out at its measured height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertTrue(list.getChildCount() > 0);
        View first = list.getChildAt(0);
        String to = newest.get("to_id").getAsString();
        // A record shows the recipient's telephone and the amount moved.
        assertEquals(backend.state().partnerById(to).get("telephone").getAsString(),
                ((TextView) first.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(newest.get("num").getAsString(), ((TextView) first.findViewById(R.id.tv_balance)).getText().toString());

        // The newest transfer is duplicated without its id, so a pull should show one record more;
        // the copy is removed afterwards.
        JsonObject t = newest.deepCopy();
        t.remove("id");
        backend.state().add("vf_transfers", t);
        PullPush.pull(list);
        waitFor(() -> list.getAdapter().getItemCount() == sent + 1);
        backend.state().remove("vf_transfers", t);
    }
}
