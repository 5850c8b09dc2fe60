/*
 * Checks the income statistics screens, reached from the home income tab or opened directly with
 * extras. Figures that are fixed in the seed are compared as literals. Month-based figures are
 * recomputed from partner 1002's backend records with mine and sum, so the assertions hold in any
 * current month. The cashback test also adds records dated now to force a second page, then checks
 * that a pull reloads ten rows and a push appends the eleventh.
 */
package cn.obranor.app.activity.Income;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;
import cn.obranor.app.testing.PullPush;

import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Personal income, management allowance, activation cashback, recommendation and tutor allowance statistics. */
@RunWith(RobolectricTestRunner.class)
public class IncomeStatisticsTest extends AppTest {

    /**
     * Signs in, switches home to the rb_team tab, presses button, and returns the activity that
     * was started, typed as expected.
     */
    private <T extends Activity> T openFromIncomeTab(int button, Class<T> expected) {
        signIn(MY_ID);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_team);
        click(main, button);
        return follow(main, expected);
    }

    /**
     * Reads a TextView's text. It throws if the id is missing or is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitForText(Activity a, int id) {
        waitFor(() -> text(a, id).length() > 0);
    }

    private static int rows(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        // A list with no adapter yet counts as zero rows, so waits on a row count never hit a null
        // adapter.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The seed records of partner 1002 of one kind in a month ("yyyy-MM"), or in all months when {@code month} is null. */
    private static List<JsonObject> mine(String table, String field, Object kind, YearMonth month) {
        // kind is compared as text, so both 5 and "actback" work. YearMonth.toString gives
        // yyyy-MM, which is the prefix of add_time values in yyyy-MM-dd HH:mm:ss form.
        return backend.state().where(table, r -> r.get("partner_id").getAsInt() == 1002
                && r.get(field).getAsString().equals(String.valueOf(kind))
                && (month == null || r.get("add_time").getAsString().startsWith(month.toString())));
    }

    private static String sum(List<JsonObject> records, String field) {
        double s = 0;
        for (JsonObject r : records) {
            s += r.get(field).getAsDouble();
        }
        // Formats to two decimals the way the screens show amounts: 12.5 becomes 12.50, and an
        // empty list gives 0.00.
        return new DecimalFormat("0.00").format(s);
    }

    @Test
    public void personalIncomeShowsTodayYesterdayAndTotals() {
        PersonalActivity screen = openFromIncomeTab(R.id.three_btn0, PersonalActivity.class);
        // Yesterday's volume is used as the marker that the figures have loaded.
        waitForText(screen, R.id.pre_yes_volume);
        assertEquals("个人收益统计", text(screen, R.id.all_header));
        assertEquals("235.02", text(screen, R.id.pre_all_income));
        assertEquals("483227.47", text(screen, R.id.pre_all_volume));
        assertEquals("24.80", text(screen, R.id.pre_day_income));
        assertEquals("25.34", text(screen, R.id.pre_yes_income));
        assertEquals("52499.60", text(screen, R.id.pre_day_volume));
        assertEquals("51911.70", text(screen, R.id.pre_yes_volume));
    }

    @Test
    public void managementAllowanceShowsThisAndLastMonth() {
        TeamActivity screen = openFromIncomeTab(R.id.three_btn1, TeamActivity.class);
        waitForText(screen, R.id.team_all_income);
        assertEquals("管理津贴统计", text(screen, R.id.all_header));
        YearMonth now = YearMonth.now();
        // This month's and last month's allowance are the sums of type-5 bill prices in each
        // month.
        assertEquals(sum(mine("bills", "type", 5, now), "price"), text(screen, R.id.team_all_income));
        assertEquals(sum(mine("bills", "type", 5, now.minusMonths(1)), "price"), text(screen, R.id.team_last_income));
        assertEquals("本月津贴(元)", text(screen, R.id.team_txt1));
    }

    @Test
    public void activationCashbackShowsDayFiguresThenTheMonthsRecords() {
        ActBackActivity screen = openFromIncomeTab(R.id.three_btn2, ActBackActivity.class);
        waitForText(screen, R.id.act_all_volume);
        assertEquals("激活返现统计", text(screen, R.id.all_header));
        assertEquals("99.00", text(screen, R.id.act_last_income));
        assertEquals("0.00", text(screen, R.id.act_income));
        assertEquals("594.00", text(screen, R.id.act_all_volume));
        click(screen, R.id.act_month);
        List<JsonObject> month = mine("incomes", "kind", "actback", YearMonth.now());
        // After act_month the list must hold exactly this month's cashback records, and the label
        // must switch to the month wording.
        waitFor(() -> rows(screen, R.id.act_recycler) == month.size() && text(screen, R.id.act_txt2).equals("本月返现"));
        assertEquals(sum(month, "income"), text(screen, R.id.act_income));

        // records booked now make a second page: a pull reloads the first, a push at its end adds the next
        JsonObject booked = mine("incomes", "kind", "actback", null).get(0);
        // Adds 10 - n + 1 copies so the month holds 11 records; for example, with 3 seeded it adds
        // 8. A page of 10 then leaves one record for the push.
        for (int i = 0; i < 10 - month.size() + 1; i++) {
            JsonObject again = booked.deepCopy();
            again.addProperty("id", backend.state().nextId("incomes"));
            // Dating copies now puts them in the current month, so the month view lists them.
            again.addProperty("add_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            backend.state().add("incomes", again);
        }
        View refresh = screen.findViewById(R.id.act_refresh);
        PullPush.pull(refresh);
        waitFor(() -> rows(screen, R.id.act_recycler) == 10);
        ((RecyclerView) screen.findViewById(R.id.act_recycler)).scrollToPosition(9);
        PullPush.push(refresh);
        waitFor(() -> rows(screen, R.id.act_recycler) == 11);
    }

    @Test
    public void recommendationAllowanceShowsYesterdayAndTotal() {
        signIn(MY_ID);
        Intent fromSwitch = new Intent(app(), PromoteActivity.class).putExtra("header", "推荐津贴").putExtra("back", "income").putExtra("fun", "");
        PromoteActivity screen = open(PromoteActivity.class, fromSwitch);
        waitForText(screen, R.id.pro_all_volume);
        assertEquals("推荐津贴", text(screen, R.id.all_header));
        assertEquals("63.58", text(screen, R.id.pro_last_income));
        assertEquals("0.00", text(screen, R.id.pro_income));
        assertEquals("369.71", text(screen, R.id.pro_all_volume));
    }

    @Test
    public void tutorAllowanceListsThisMonthsRecords() {
        signIn(MY_ID);
        // With type 3 the figures are compared against the tutor incomes below.
        RewardActivity screen = open(RewardActivity.class, new Intent(app(), RewardActivity.class).putExtra("type", "3"));
        waitForText(screen, R.id.reward_all_volume);
        YearMonth now = YearMonth.now();
        List<JsonObject> month = mine("incomes", "kind", "tutor", now);
        assertEquals("515.02", text(screen, R.id.reward_all_volume));
        assertEquals(sum(month, "income"), text(screen, R.id.reward_income));
        assertEquals(sum(mine("incomes", "kind", "tutor", now.minusMonths(1)), "income"), text(screen, R.id.reward_last_income));
        // The list must hold exactly this month's tutor records.
        assertEquals(month.size(), rows(screen, R.id.reward_recycler));
    }
}
