/*
 * Checks a team member's detail screen, reached through TeamMemberTest's helpers for the first
 * direct or first indirect member. Displayed figures are compared with seeded values and with a
 * count of the member's machines in the backend. The rank button shows only for a direct member
 * whose rank is not set, and saving it sets subrank to 1. Codes are distributed through a dialog;
 * its available counts, radio choice and amount decide which codes move to the member, and it
 * shows toasts for an empty or too large amount.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.obranor.app.R;
import cn.obranor.app.testing.PullPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A team member's detail; adjust the member's rank; distribute codes to the member. */
@RunWith(RobolectricTestRunner.class)
public class TeamDetailActivityTest extends TeamMemberTest {

    /**
     * Reads the TextView text by id on the detail screen.
     */
    private static String text(TeamDetailActivity d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void memberDetailShowsNamePhoneAndCodeCounts() {
        TeamDetailActivity d = openFirstDirectMember();
        assertEquals("刘芳", text(d, R.id.td_name));
        assertEquals("13800000003", text(d, R.id.td_tel));
        assertEquals("1", text(d, R.id.td_alln));
        // The machine count is compared with the backend's machines owned by 1004, so it follows
        // the seeded data.
        assertEquals(String.valueOf(backend.state().where("machines", "partner_id", 1004).size()), text(d, R.id.td_countpos));
        assertTrue("a direct member whose rank is not set yet gets 返利调整", d.findViewById(R.id.td_btn).isShown());
    }

    @Test
    public void indirectMemberHasNoRankButton() {
        TeamDetailActivity d = openFirstIndirectMember();
        // isShown is false when the button or any of its parents is not visible.
        assertFalse(d.findViewById(R.id.td_btn).isShown());
    }

    @Test
    public void pullingReloadsTheMembersFigures() {
        TeamDetailActivity d = openFirstDirectMember();
        ViewPager pages = d.findViewById(R.id.team_viewpage);
        PagerAdapter before = pages.getAdapter();
        PullPush.pull(d.findViewById(R.id.td_swipe));
        // A pull replaces the pager adapter, and the new adapter has four pages.
        waitFor(() -> pages.getAdapter() != before);
        assertEquals(4, pages.getAdapter().getCount());
    }

    @Test
    public void rankAdjustmentIsSaved() {
        TeamDetailActivity d = openFirstDirectMember();
        click(d, R.id.td_btn);
        // The dialog's content comes after its data loads, so the test waits until the latest
        // dialog holds rank_btn.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rank_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.rank_btn).performClick();
        assertEquals("设置成功", waitForToast());
        // Confirming without changing the selection stores subrank 1 for 1004.
        assertEquals(1, backend.state().partnerById("1004").get("subrank").getAsInt());
    }

    /**
     * Opens the distribution dialog from td_actcode and returns the latest dialog as that one.
     */
    private static Dialog issueDialog(TeamDetailActivity d) {
        click(d, R.id.td_actcode);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void codesAreDistributedToTheMember() {
        TeamDetailActivity d = openFirstDirectMember();
        Dialog issue = issueDialog(d);
        // One code of the first kind and two of 海草 are available.
        assertEquals("当前可下发[电银付:1] 和 [海草:2]", ((TextView) issue.findViewById(R.id.is_num)).getText().toString());
        ((RadioButton) issue.findViewById(R.id.rd_haicao)).setChecked(true);
        ((EditText) issue.findViewById(R.id.is_edit)).setText("2");
        // Choosing 海草 with an amount of 2 uses every code of that kind. The backend gives codes 10
        // and 12 to 1004, so the codes moved need not have consecutive ids.
        issue.findViewById(R.id.is_sure).performClick();
        assertEquals("下发成功", waitForToast());
        assertEquals(1004, backend.state().byId("codes", 10).get("partner_id").getAsInt());
        assertEquals(1004, backend.state().byId("codes", 12).get("partner_id").getAsInt());
    }

    @Test
    public void distributingMoreThanAvailableOrNothingIsRefused() {
        TeamDetailActivity d = openFirstDirectMember();
        Dialog issue = issueDialog(d);
        // An empty amount is refused first.
        issue.findViewById(R.id.is_sure).performClick();
        assertEquals("下发数量不能为空！", waitForToast());
        ((EditText) issue.findViewById(R.id.is_edit)).setText("4");
        issue.findViewById(R.id.is_sure).performClick();
        // 4 is more than either count, 1 or 2, and more than their sum of 3.
        assertEquals("下发数量大于可下发数", waitForToast());
    }
}
