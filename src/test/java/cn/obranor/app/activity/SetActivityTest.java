package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.fragment.TeamFragment1;
import cn.obranor.app.testing.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J40: set a direct member's activation cashback (返现). */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest extends AppTest {

    /** Team list → first direct member (芳芳, 1004) → 返现设置; returns the in-period fields, one per product. */
    private List<EditText> openCashbackOfFirstMember(SetActivity[] screen) {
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
        waitFor(() -> ((TextView) d.findViewById(R.id.td_name)).getText().length() > 0);
        click(d, R.id.td_set);
        SetActivity set = follow(d, SetActivity.class);
        screen[0] = set;
        List<EditText> fields = new ArrayList<>();
        ViewGroup inPeriod = set.findViewById(R.id.set_layout1);
        waitFor(() -> inPeriod.getChildCount() > 0);
        collect(inPeriod, fields);
        return fields;
    }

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
        assertEquals("70", fields.get(0).getText().toString());
        assertEquals("0~90", fields.get(0).getHint().toString());
        assertEquals("", fields.get(1).getText().toString());
        fields.get(0).setText("80");
        fields.get(1).setText("20");
        click(set[0], R.id.set_btn);
        assertEquals("修改成功", waitForToast());
        assertEquals("80", backend.state().where("cashback", c -> c.get("partner_id").getAsInt() == 1004
                && c.get("gid").getAsInt() == 1).get(0).get("inlimitCash").getAsString());
        assertEquals("20", backend.state().where("cashback", c -> c.get("partner_id").getAsInt() == 1004
                && c.get("gid").getAsInt() == 2).get(0).get("inlimitCash").getAsString());
    }

    @Test
    public void emptyOrTooHighCashbackIsRefused() {
        SetActivity[] set = new SetActivity[1];
        List<EditText> fields = openCashbackOfFirstMember(set);
        fields.get(1).setText("");
        click(set[0], R.id.set_btn);
        assertEquals("激活码激活返现不能为空", waitForToast());
        fields.get(0).setText("95");
        fields.get(1).setText("20");
        click(set[0], R.id.set_btn);
        assertEquals("电签POS激活返现有效期内返现最大值为90", waitForToast());
    }
}
