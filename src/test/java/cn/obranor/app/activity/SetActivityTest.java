/*
 * Opens the cashback settings of the first direct member and collects the in-period input fields,
 * one per product, by walking the set_layout1 view tree. Because the helper returns the field
 * list, it hands the screen back through a one-element array. The tests either change the field
 * texts, submit and check the saved values in the backend's cashback rows keyed by partner_id and
 * gid, or check the toasts for an empty, too high or malformed value.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.obranor.app.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Set a direct member's activation cashback (返现). */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest extends TeamMemberTest {

    /** Team list → first direct member (芳芳, 1004) → 返现设置; returns the in-period fields, one per product. */
    private List<EditText> openCashbackOfFirstMember(SetActivity[] screen) {
        TeamDetailActivity d = openFirstDirectMember();
        click(d, R.id.td_set);
        SetActivity set = follow(d, SetActivity.class);
        assertEquals("电银电签返现设置", ((TextView) set.findViewById(R.id.all_header)).getText().toString());
        // The screen is stored in the array because the return value is taken by the field list.
        screen[0] = set;
        List<EditText> fields = new ArrayList<>();
        ViewGroup inPeriod = set.findViewById(R.id.set_layout1);
        // Rows are added only after the member's settings load; collecting earlier would give an
        // empty list.
        waitFor(() -> inPeriod.getChildCount() > 0);
        collect(inPeriod, fields);
        return fields;
    }

    /**
     * A depth-first walk that appends each EditText in child order, so field indices follow the
     * layout order. A view is tested for EditText before ViewGroup, and a view that is neither is
     * skipped.
     */
    private static void collect(View v, List<EditText> out) {
        if (v instanceof EditText) {
            out.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void cashbackIsSavedForTheMember() {
        SetActivity[] set = new SetActivity[1];
        List<EditText> fields = openCashbackOfFirstMember(set);
        assertEquals(2, fields.size());
        // The first field is prefilled with 70, and its hint gives the allowed range of 0 to 90;
        // the second field starts empty.
        assertEquals("70", fields.get(0).getText().toString());
        assertEquals("0~90", fields.get(0).getHint().toString());
        assertEquals("", fields.get(1).getText().toString());
        fields.get(0).setText("80");
        fields.get(1).setText("20");
        click(set[0], R.id.set_btn);
        assertEquals("修改成功", waitForToast());
        // Field 0 maps to gid 1 and field 1 to gid 2, and each value is saved as inlimitCash for
        // partner 1004.
        assertEquals("80", backend.state().where("cashback", c -> c.get("partner_id").getAsInt() == 1004
                && c.get("gid").getAsInt() == 1).get(0).get("inlimitCash").getAsString());
        assertEquals("20", backend.state().where("cashback", c -> c.get("partner_id").getAsInt() == 1004
                && c.get("gid").getAsInt() == 2).get(0).get("inlimitCash").getAsString());
    }

    @Test
    public void emptyOrTooHighCashbackIsRefused() {
        SetActivity[] set = new SetActivity[1];
        List<EditText> fields = openCashbackOfFirstMember(set);
        // An empty second field is refused with the activation-code message.
        fields.get(1).setText("");
        click(set[0], R.id.set_btn);
        assertEquals("激活码激活返现不能为空", waitForToast());
        // 95 is above the maximum of 90; the second field is refilled so that only the first one
        // fails.
        fields.get(0).setText("95");
        fields.get(1).setText("20");
        click(set[0], R.id.set_btn);
        assertEquals("电签POS激活返现有效期内返现最大值为90", waitForToast());
        // A lone dot is refused as a malformed number, not as empty or out of range.
        fields.get(0).setText(".");
        click(set[0], R.id.set_btn);
        assertEquals("电签POS激活返现格式不正确", waitForToast());
    }
}
