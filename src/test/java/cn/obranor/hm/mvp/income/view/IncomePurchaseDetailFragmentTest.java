/*
 * Hosts IncomePurchaseDetailFragment in day or month mode, picks a date through its DatePicker
 * dialog, and compares the header totals and list rows with the backend's purchase income records
 * for MY_ID. pick() waits for the SmartRefreshLayout to return to None, spins the year, month and
 * optionally day wheels, then presses OK. assertShows sums the records to two decimals and expects
 * that sum as both the total and the activation amount, with transfer at 0.00. It also expects the
 * rows' order numbers to equal the records' set.
 */
package cn.obranor.hm.mvp.income.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.testing.AppTest;
import cn.obranor.hm.R;

import com.github.gzuliyujiang.wheelpicker.DatePicker;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The signed-in partner's claim-reward income for a picked day or month. */
@RunWith(RobolectricTestRunner.class)
public class IncomePurchaseDetailFragmentTest extends AppTest {

    @Before
    public void login() {
        signIn(MY_ID);
    }

    /** My claim rewards the stand-in holds for {@code period} ("yyyy-MM" or "yyyy-MM-dd"). */
    private static List<JsonObject> rewards(String period) {
        // The add_time prefix selects the period: "yyyy-MM" matches every day of that month, and a
        // full date matches that day only.
        return backend.state().where("incomes", i -> i.get("partner_id").getAsString().equals(MY_ID)
                && i.get("kind").getAsString().equals("purchase") && i.get("add_time").getAsString().startsWith(period));
    }

    /** Turns a wheel to {@code value} as a user's spin does. */
    private static void spin(ViewGroup wheels, int index, int value) {
        NumberPicker wheel = (NumberPicker) wheels.getChildAt(index);
        int old = wheel.getValue();
        wheel.setValue(value);
        // NumberPicker.setValue does not notify the change listener, so the listener is called by
        // hand with the old and new values, as a spin would.
        if (shadowOf(wheel).getOnValueChangeListener() != null) {
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
        }
    }

    /** Picks {@code day} once the list's last refresh has closed, as the layout refuses a refresh before that. */
    private static DatePicker pick(View v, LocalDate day, boolean withDay) {
        SmartRefreshLayout refresh = v.findViewById(R.id.refresh_layout);
        waitFor(() -> {
            // Each poll advances the main clock by 100 ms so the refresh layout's delayed steps
            // can finish and reach None.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return refresh.getState() == RefreshState.None;
        });
        v.findViewById(R.id.tv_date).performClick();
        DatePicker picker = (DatePicker) ShadowDialog.getLatestDialog();
        // The spun wheels sit at children 0, 2 and 4 of the wheel layout; the children between
        // them are not touched.
        spin(picker.getWheelLayout(), 0, day.getYear());
        spin(picker.getWheelLayout(), 2, day.getMonthValue());
        if (withDay) {
            spin(picker.getWheelLayout(), 4, day.getDayOfMonth());
        }
        picker.getOkView().performClick();
        idle();
        return picker;
    }

    /** The order numbers of the list's rows as its adapter binds them, whether or not they fit on the screen. */
    private static Set<String> rows(View v) {
        RecyclerView list = v.findViewById(R.id.recycler_view);
        Set<String> out = new HashSet<>();
        // The null check lets the loop yield an empty set before the adapter is attached; boundRow
        // binds rows even off screen.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            out.add(text(boundRow(list, i), R.id.tv_note));
        }
        return out;
    }

    /** The header shows the period's total, all of it from activated machines, and the list its orders. */
    private static void assertShows(View v, List<JsonObject> rewards) {
        double total = 0;
        Set<String> orders = new HashSet<>();
        for (JsonObject r : rewards) {
            total += r.get("income").getAsDouble();
            orders.add(r.get("order_no").getAsString());
        }
        // Locale.ROOT keeps a dot as the decimal mark; for example, incomes of 12.5 and 3.25 give
        // "15.75".
        String sum = String.format(Locale.ROOT, "%.2f", total);
        // The list fills asynchronously, so this waits for the rows before checking the texts and
        // the header.
        waitFor(() -> rows(v).equals(orders));
        assertTrue(texts(v).stream().anyMatch(orders::contains));
        // No toast may have appeared, so the load did not report an error.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(sum, sum, "0.00"), Arrays.asList(text(v, R.id.tv_amount),
                text(v, R.id.tv_amount_activation), text(v, R.id.tv_amount_transfer)));
    }

    @Test
    public void pickingAMonthShowsThatMonthsClaimRewards() {
        View v = host(IncomePurchaseDetailFragment.Companion.newInstance(IncomePurchaseDetailFragment.DATA_TYPE_MONTH));
        assertEquals("本月申领奖励/元", text(v, R.id.tv_date_description));
        // A day 19 days back picks the month holding it, which must contain at least one reward
        // record.
        LocalDate oldest = LocalDate.now().minusDays(19);
        List<JsonObject> month = rewards(oldest.toString().substring(0, 7));
        assertTrue(month.size() >= 1);

        pick(v, oldest, false);
        assertEquals(oldest.format(DateTimeFormatter.ofPattern("yyyy年MM月")), text(v, R.id.tv_date));
        assertShows(v, month);
    }

    @Test
    public void pickingADayShowsThatDaysClaimRewards() {
        View v = host(IncomePurchaseDetailFragment.Companion.newInstance(IncomePurchaseDetailFragment.DATA_TYPE_DAY));
        assertEquals(Arrays.asList("今日申领奖励/元", "昨日申领奖励/元"),
                Arrays.asList(text(v, R.id.tv_date_description), text(v, R.id.textView1)));
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), text(v, R.id.tv_date));
        // Today has no records, so the list shows the empty text before another day is picked.
        waitFor(() -> texts(v).contains("暂无数据"));

        LocalDate yesterday = LocalDate.now().minusDays(1);
        pick(v, yesterday, true);
        assertEquals(yesterday.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")), text(v, R.id.tv_date));
        List<JsonObject> day = rewards(yesterday.toString());
        // Exactly one record falls on yesterday, so the total equals that single income.
        assertEquals(1, day.size());
        assertShows(v, day);
    }

    private View host(Fragment f) {
        FragmentActivity a = open(FragmentActivity.class);
        // commitNow creates the view at once, and requireView throws if the fragment has none.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle();
        return f.requireView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
