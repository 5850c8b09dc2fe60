/*
 * Robolectric tests for the deals analysis screen. The start and end months are picked in a wheel
 * dialog; each pick reloads the count and a paged list of at most 10 deals per page. The expected
 * deals are computed from the backend's trades with the same filters. The tests cover the count,
 * the newest-first row and its link to the machine, paging by push and reset by pull, and refusal
 * of an end month before the start.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.R;
import cn.obranor.app.datepicker.view.WheelView;
import cn.obranor.app.testing.AppTest;
import cn.obranor.app.testing.PullPush;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Analyse the deals per machine over a range of months. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisActivityTest extends AppTest {
    private AnalysisActivity analysis;

    @Before
    public void openFromHome() {
        signIn(MY_ID);
        analysis = open(AnalysisActivity.class, new Intent(app(), AnalysisActivity.class)
                .putExtra("header", "数据分析").putExtra("fun", "").putExtra("back", "index"));
        // The first count must be shown and the loading dialog hidden before a test starts picking
        // months.
        waitFor(() -> !text(analysis, R.id.anal_txt1).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Turns the month picker of {@code field} to the month of {@code when} and confirms. */
    private void pick(int field, Calendar when) {
        click(analysis, field);
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView year = picker.findViewById(R.id.wheel_year), month = picker.findViewById(R.id.wheel_month);
        // The year wheel starts five years back, so the index is the target year minus this year
        // plus 5. For example, last month picked in January lies in the previous year and gives
        // index 4.
        year.setCurrentItem(when.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR) + 5); // years from 5 back
        // Calendar.MONTH counts from 0, matching the wheel's January at index 0.
        month.setCurrentItem(when.get(Calendar.MONTH));
        picker.findViewById(R.id.date_pick_sure).performClick();
    }

    @Test
    public void dealsOfOneToFiveYuanFromLastMonthOnAreCountedListedAndOpenTheirMachine() {
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        pick(R.id.anal_start, month);
        pick(R.id.anal_end, Calendar.getInstance());
        String from = text(analysis, R.id.anal_start);
        // The start field shows the chosen month as yyyy-MM.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(month.getTime()), from);

        // Expected deals are partner 1002's pos trades from the start month on, comparing the
        // yyyy-MM prefix as text, with profit from 1 to 5 inclusive.
        List<JsonObject> trades = backend.state().where("trades", t -> t.get("partner_id").getAsInt() == 1002
                && t.get("kind").getAsString().equals("pos") && t.get("trade_time").getAsString().substring(0, 7).compareTo(from) >= 0
                && t.get("profit").getAsDouble() >= 1 && t.get("profit").getAsDouble() <= 5);
        JsonObject newest = trades.stream().max(Comparator.comparing(t -> t.get("trade_time").getAsString())).get();
        // The first count equals the number of matching deals.
        waitFor(() -> text(analysis, R.id.anal_txt1).equals(String.valueOf(trades.size())));

        RecyclerView rv = analysis.findViewById(R.id.anal_recycler);
        // Only the first page, at most 10 deals, is loaded.
        assertEquals(Math.min(10, trades.size()), rv.getAdapter().getItemCount());
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, 0);
        View first = h.itemView;
        assertEquals(newest.get("sn").getAsString(), ((TextView) first.findViewById(R.id.anal_sn)).getText().toString());
        // Profit is shown with a plus sign and two decimals, e.g. 3.5 becomes "+3.50".
        assertEquals(String.format("+%.2f", newest.get("profit").getAsDouble()),
                ((TextView) first.findViewById(R.id.anal_profit)).getText().toString());

        first.findViewById(R.id.anal_layout).performClick();
        ClientDetailDYTActivity detail = follow(analysis, ClientDetailDYTActivity.class);
        assertEquals(newest.get("sn").getAsString(), detail.getIntent().getStringExtra("possn"));
    }

    @Test
    public void pushingAtTheEndLoadsTheNextPageAndPullingStartsAgain() {
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        pick(R.id.anal_start, month);
        pick(R.id.anal_end, Calendar.getInstance());
        RecyclerView rv = analysis.findViewById(R.id.anal_recycler);
        // More than 10 deals in all is required so that a second page exists to load.
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && Integer.parseInt(text(analysis, R.id.anal_txt1)) > 10);
        int all = Integer.parseInt(text(analysis, R.id.anal_txt1));
        // Scrolling to the last loaded row puts the list at its end, where a push loads the next
        // page.
        rv.scrollToPosition(9);
        PullPush.push(rv);
        // The second page adds up to 10 more: 20 rows, or every deal when fewer exist.
        waitFor(() -> rv.getAdapter().getItemCount() == Math.min(20, all));
        rv.scrollToPosition(0);
        // Pulling from the top drops the extra pages and reloads only the first 10.
        PullPush.pull(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
    }

    @Test
    public void anEndMonthBeforeTheStartIsRefused() {
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        ShadowToast.reset();
        // Only the end is picked, to last month, leaving the start where the screen set it, and
        // the pick is refused with a toast.
        pick(R.id.anal_end, month);
        assertEquals("开始时间不能超过终止时间", ShadowToast.getTextOfLatestToast());
    }
}
