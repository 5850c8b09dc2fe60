/*
 * Robolectric tests for the code list. They check the counts and rows of the two tabs, copying a
 * code or its invite link to the clipboard, and a refresh after a code is added to the backend.
 * They also cover setting or removing a code's rate through a bottom sheet, checked against the
 * rate_id stored on the backend's code. setRate ties the sheet steps together and reads back which
 * code was changed.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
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

/** My invite codes and poster serials, copy a code; change or remove a code's rate. */
@RunWith(RobolectricTestRunner.class)
public class ActDYFActivityTest extends AppTest {
    private ActDYFActivity codes;
    private RecyclerView rv;

    @Before
    public void openFromMachineList() {
        signIn(MY_ID);
        codes = open(ActDYFActivity.class);
        rv = codes.findViewById(R.id.act_recycler);
        // The adapter is attached only after the first response, so both a non-null adapter and a
        // non-empty list are awaited.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
    }

    private static int codeRate(int id) {
        // Codes are looked up by the string form of their id; rate_id 0 means no rate is set.
        return backend.state().byId("codes", String.valueOf(id)).get("rate_id").getAsInt();
    }

    @Test
    public void codesTabListsMyCodesAndCopiesOneAndPosterTabListsSerials() {
        assertEquals("5", ((TextView) codes.findViewById(R.id.act_nullactnum)).getText().toString());
        // The first tab shows 8 rows.
        assertEquals(8, rv.getAdapter().getItemCount());
        View first = boundRow(rv, 0);
        assertEquals("激活邀请码 YQ20250005", ((TextView) first.findViewById(R.id.act_nam)).getText().toString());

        // Copy places the bare code number, without the label prefix, on the clipboard.
        first.findViewById(R.id.act_copy).performClick();
        assertEquals("已复制内容", ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = (ClipboardManager) codes.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("YQ20250005", cm.getPrimaryClip().getItemAt(0).getText().toString());
        first.findViewById(R.id.act_invite).performClick();
        // The invite dialog's link entry copies a link built from code id 5.
        ShadowDialog.getLatestDialog().findViewById(R.id.i_link).performClick();
        assertEquals("http://api.app.example/mobile/code/index/code/5.html", cm.getPrimaryClip().getItemAt(0).getText().toString());

        click(codes, R.id.act_haiact);
        // The second tab switches the same list to 4 entries.
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("激活邀请码 HB30250013", ((TextView) boundRow(rv, 0).findViewById(R.id.act_nam)).getText().toString());
    }

    @Test
    public void pullingTheListShowsACodeBoughtMeanwhile() {
        // Code 12 is copied with a new number and no id, so it is added as one more code: 8 rows
        // become 9 and the count shown goes from 5 to 6.
        JsonObject c = backend.state().byId("codes", 12).deepCopy();
        c.remove("id");
        c.addProperty("code_no", "YQ20259999");
        backend.state().add("codes", c);
        PullPush.pull(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 9);
        assertEquals("6", ((TextView) codes.findViewById(R.id.act_nullactnum)).getText().toString());
        backend.state().remove("codes", c);
    }

    /** Opens row {@code i}'s rate sheet, picks {@code title} and confirms; returns the row's code id. */
    private int setRate(int i, String title) {
        // Both resets keep an earlier sheet or toast from satisfying the waits below.
        ShadowDialog.reset();
        ShadowToast.reset();
        View row = boundRow(rv, i);
        row.findViewById(R.id.act_change).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rate_group) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("调整费率", ((TextView) sheet.findViewById(R.id.rate_til)).getText().toString());
        RadioGroup rates = sheet.findViewById(R.id.rate_group);
        // The sheet always offers three rates; the one whose label equals title is clicked.
        assertEquals(3, rates.getChildCount());
        for (int r = 0; r < rates.getChildCount(); r++) {
            if (((TextView) rates.getChildAt(r)).getText().toString().equals(title)) rates.getChildAt(r).performClick();
        }
        sheet.findViewById(R.id.rate_sure).performClick();
        assertEquals("设置成功", waitForToast());
        // The id is recovered from the row label. For example, "激活邀请码 YQ20250005" loses its prefix
        // to give "20250005", and substring(4) leaves "0005", which parses to 5. Only YQ codes of
        // this shape work.
        String sn = ((TextView) row.findViewById(R.id.act_nam)).getText().toString().replace("激活邀请码 YQ", "");
        return Integer.parseInt(sn.substring(4));
    }

    @Test
    public void pickingARateGivesItToThatCodeAloneAndRemovingDropsIt() {
        // The large rate is stored as rate_id 3 on code 5.
        assertEquals(5, setRate(0, "大额费率 0.63%"));
        assertEquals(3, codeRate(5));
        // The standard rate becomes rate_id 1 on the second code, while code 5 keeps 3, so a pick
        // affects only its own row.
        int second = setRate(1, "标准费率 0.60%");
        assertEquals(1, codeRate(second));
        assertEquals(3, codeRate(5));

        ShadowToast.reset();
        // Remove on the first row sets code 5's rate_id back to 0.
        boundRow(rv, 0).findViewById(R.id.act_remove).performClick();
        assertEquals("设置成功", waitForToast());
        assertEquals(0, codeRate(5));
    }
}
