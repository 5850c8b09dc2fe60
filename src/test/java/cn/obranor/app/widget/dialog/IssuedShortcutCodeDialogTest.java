/*
 * Shows the issue dialog for member 1004 over ActKJActivity, signed in as MY_ID, after reading
 * that partner's vf_quota from the backend. Setup waits until the dialog states that quota as its
 * maximum, so both tests start from a loaded limit. One test issues 4 codes and checks the quota
 * moved between the two partners. The other checks that empty, zero and over-maximum entries are
 * refused with toasts and leave the quota unchanged.
 */
package cn.obranor.app.widget.dialog;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.obranor.app.R;
import cn.obranor.app.activity.ActKJActivity;
import cn.obranor.app.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue quick codes to a team member through the dialog (shown over the quick-pay screen). */
@RunWith(RobolectricTestRunner.class)
public class IssuedShortcutCodeDialogTest extends AppTest {
    private View dialog;
    private IssuedShortcutCodeDialog fragment;
    private int mine;

    @Before
    public void showForMember1004() {
        signIn(MY_ID);
        mine = quota(MY_ID);
        ActKJActivity kj = open(ActKJActivity.class, new Intent(app(), ActKJActivity.class)
                .putExtra("header", "快捷").putExtra("fun", "transferRecord"));
        fragment = IssuedShortcutCodeDialog.newInstance("1004");
        fragment.show(kj.getSupportFragmentManager(), "issue");
        idle();
        dialog = fragment.getView();
        // For example, with a quota of 10 the wait ends once the text reads "当前最多可下发10个".
        waitFor(() -> text(R.id.is_num).equals("当前最多可下发" + mine + "个"));
    }

    private static int quota(String id) {
        return backend.state().partnerById(id).get("vf_quota").getAsInt();
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String submit(String number) {
        // The reset makes the returned text the toast this click raised, or null if none was
        // shown.
        ShadowToast.reset();
        ((TextView) dialog.findViewById(R.id.is_edit)).setText(number);
        dialog.findViewById(R.id.is_sure).performClick();
        // The toast is read at once without waiting, so only a toast raised synchronously by the
        // click counts; this is how refusal before any request is checked.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void issuingWithinTheMaximumMovesTheQuota() {
        int his = quota("1004");
        submit("4");
        assertEquals("划转成功", waitForToast());
        assertEquals(mine - 4, quota(MY_ID));
        assertEquals(his + 4, quota("1004"));
    }

    @Test
    public void emptyZeroOrTooManyAreRefusedBeforeSending() {
        assertEquals("请输入下发数", submit(""));
        assertEquals("下发数必须大于0", submit("0"));
        // One over the limit, for example 11 with a quota of 10, gets the maximum message back.
        assertEquals("当前最多可下发" + mine + "个", submit(String.valueOf(mine + 1)));
        assertEquals(mine, quota(MY_ID));
    }
}
