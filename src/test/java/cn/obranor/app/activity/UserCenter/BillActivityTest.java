/*
 * Checks the bill list opened from the team tab for partner 1002: today's single bill, a
 * pull-to-refresh that picks up a copied bill, and the filter panel that lists one month's bills
 * of all types. rows binds each adapter position through boundRow and collects its texts; in each
 * row, text 0 starts with the date's year and month, text 2 is the signed amount and text 3 is the
 * bill type. openFilter and tapType drive the BillLayout panel, whose type buttons sit in nested
 * rows. showAll compares the filtered list with the backend's count for that month.
 */
package cn.obranor.app.activity.UserCenter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.layout.BillLayout;
import cn.obranor.app.testing.AppTest;
import cn.obranor.app.testing.PullPush;
import cn.obranor.backend.BackendState;

import com.google.gson.JsonObject;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Browse bill details by day, month and filter. */
@RunWith(RobolectricTestRunner.class)
public class BillActivityTest extends AppTest {

    private BillActivity openFromIncomeTab() {
        signIn(MY_ID);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_team);
        click(main, R.id.three_bill);
        BillActivity bill = follow(main, BillActivity.class);
        // Returns only once at least one row has been bound.
        waitFor(() -> rows(bill).size() > 0);
        return bill;
    }

    /** Every list row's texts, bound as the list binds them. */
    private static List<List<String>> rows(BillActivity bill) {
        RecyclerView list = bill.findViewById(R.id.bill_recycler);
        List<List<String>> out = new ArrayList<>();
        // The adapter is checked on every pass, so before one is set the result is an empty list
        // rather than an exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            out.add(texts(boundRow(list, i)));
        }
        return out;
    }

    /** Opens the filter panel and waits for its bill-type buttons. */
    private static BillLayout openFilter(BillActivity bill) {
        click(bill, R.id.bill_select);
        BillLayout panel = bill.findViewById(R.id.bill_layout);
        LinearLayout types = panel.findViewById(R.id.bill_layout1);
        // Waits for the first row of type buttons, so tapType has buttons to search.
        waitFor(() -> types.getChildCount() > 0);
        return panel;
    }

    private static void tapType(BillLayout panel, String name) {
        LinearLayout types = panel.findViewById(R.id.bill_layout1);
        // Buttons sit two levels deep: each child of bill_layout1 is a row, and every TextView in
        // it whose text equals name is clicked. A name that is not found clicks nothing.
        for (int r = 0; r < types.getChildCount(); r++) {
            LinearLayout row = (LinearLayout) types.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                View b = row.getChildAt(i);
                if (b instanceof TextView && ((TextView) b).getText().toString().equals(name)) {
                    b.performClick();
                }
            }
        }
    }

    @Test
    public void todaysBillsThenTheMonthFilteredByType() {
        BillActivity bill = openFromIncomeTab();
        assertEquals("账单明细", ((TextView) bill.findViewById(R.id.all_header)).getText().toString());
        List<List<String>> today = rows(bill);
        // The signed-in partner has one bill today: an income of +254.92 labelled 刷卡分润收入.
        assertEquals(1, today.size());
        assertEquals("+254.92", today.get(0).get(2));
        assertEquals("刷卡分润收入", today.get(0).get(3));

        // Copies partner 1002's first bill with a new id and the current time, so it counts as
        // today; after a pull, the list must show two rows.
        JsonObject again = backend.state().where("bills", "partner_id", 1002).get(0).deepCopy();
        again.addProperty("id", backend.state().nextId("bills"));
        again.addProperty("add_time", BackendState.now());
        backend.state().add("bills", again);
        PullPush.pull(bill.findViewById(R.id.bill_refresh));
        waitFor(() -> rows(bill).size() == 2);

        // YearMonth.toString gives the yyyy-MM form that is compared with add_time and with each
        // row's date. The same all-types filter runs for this month and then for last month.
        String month = YearMonth.now().toString();
        showAll(bill, R.id.bill_month, month);
        showAll(bill, R.id.bill_last, YearMonth.now().minusMonths(1).toString());
    }

    /** Filters all types over one month: the list holds that month's bills, and only expenses (支出) show "-". */
    private static void showAll(BillActivity bill, int period, String month) {
        BillLayout panel = openFilter(bill);
        tapType(panel, "全部");
        panel.findViewById(period).performClick();
        panel.findViewById(R.id.bill_confirm).performClick();
        // The expected count comes from the backend: partner 1002's bills whose add_time starts
        // with the month string.
        int expected = backend.state().where("bills", b -> b.get("partner_id").getAsInt() == 1002
                && b.get("add_time").getAsString().startsWith(month)).size();
        // A valid confirm must also close the panel to GONE.
        waitFor(() -> rows(bill).size() == expected && panel.getVisibility() == View.GONE);
        assertEquals(month, ((TextView) bill.findViewById(R.id.bill_txt)).getText().toString());
        for (List<String> row : rows(bill)) {
            assertEquals(month, row.get(0).substring(0, 7));
            // The amount starts with '-' exactly when the type ends with 支出. The type text serves
            // as the failure message.
            assertEquals(row.get(3), row.get(3).endsWith("支出"), row.get(2).startsWith("-"));
        }
    }

    @Test
    public void filterWithoutTypeOrDateIsRefused() {
        BillActivity bill = openFromIncomeTab();
        BillLayout panel = openFilter(bill);
        // Confirming with nothing chosen asks for a bill type. With only 提现 chosen, it asks for a
        // date type, and the panel stays visible.
        panel.findViewById(R.id.bill_confirm).performClick();
        assertEquals("请选择账单类型", ShadowToast.getTextOfLatestToast());
        tapType(panel, "提现");
        panel.findViewById(R.id.bill_confirm).performClick();
        assertEquals("请选择日期类型", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, panel.getVisibility());
    }
}
