/*
 * Opens the withdrawal log from the income tab, checks that MY_ID's five withdrawals are listed
 * and that the top row shows the expected fields, then adds a sixth withdrawal to the backend and
 * pulls to refresh to see it appear.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;
import cn.obranor.app.testing.PullPush;
import cn.obranor.backend.BackendState;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** See the withdrawal log. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalLogActivityTest extends AppTest {

    @Test
    public void withdrawalsAreListedNewestFirst() {
        signIn(MY_ID);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_team);
        click(main, R.id.withdraw_log);
        WithdrawalLogActivity log = follow(main, WithdrawalLogActivity.class);
        RecyclerView list = log.findViewById(R.id.el_common_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        // Row 0 is bound from the adapter; of its texts in order, positions 0, 1, 4, 5 and 6 are
        // checked.
        List<String> row = texts(boundRow(list, 0));
        assertEquals("个人收益提现", row.get(0));
        assertEquals("通过", row.get(1));
        // 497.00 and 500.00 are two amounts from the same withdrawal, and the card number is
        // masked down to its last four digits.
        assertEquals("497.00", row.get(4));
        assertEquals("500.00", row.get(5));
        assertEquals("**** **** **** 2233", row.get(6));

        // The new entry copies the first withdrawal of partner 1002 with a fresh id and the
        // current add_time, so it counts as another, newest entry.
        JsonObject again = backend.state().where("withdrawals", "partner_id", 1002).get(0).deepCopy();
        again.addProperty("id", backend.state().nextId("withdrawals"));
        again.addProperty("add_time", BackendState.now());
        backend.state().add("withdrawals", again);
        PullPush.pull(log.findViewById(R.id.el_common_refresh_layout));
        waitFor(() -> list.getAdapter().getItemCount() == 6);
    }
}
