/*
 * Reaches partner performance through the main screen's team tile and the situation screen, after
 * checking the total of 15 and the header on the way. The first load of the list holds 10 of those
 * 15 rows. The tests check the newest row and the detail intent it starts, that a push at the end
 * brings the count to 15, and that searching without a keyword is refused.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;
import cn.obranor.app.testing.PullPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** See partner and team performance (伙伴客户) and open an activated machine. */
@RunWith(RobolectricTestRunner.class)
public class SituationActivityTest extends AppTest {

    /**
     * Reads the TextView text by id from any view; here that view is either the decor view or a
     * row.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private PerformanceActivity openTeamPerformance() {
        signIn(MY_ID);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.one_team);
        SituationActivity situation = follow(main, SituationActivity.class);
        // The decor view lets the helper search the whole window.
        View screen = situation.getWindow().getDecorView();
        // The total arrives after the screen opens, so the test waits for it to be filled in.
        waitFor(() -> text(screen, R.id.situation_all).length() > 0);
        assertEquals("15", text(screen, R.id.situation_all));
        assertEquals("伙伴客户", text(screen, R.id.all_header));
        click(situation, R.id.situation_team);
        PerformanceActivity perf = follow(situation, PerformanceActivity.class);
        assertEquals("伙伴业绩", text(perf.getWindow().getDecorView(), R.id.all_header));
        RecyclerView list = perf.findViewById(R.id.perf_recycler);
        waitFor(() -> list.getChildCount() > 0);
        return perf;
    }

    @Test
    public void teamMachinesAreListedNewestFirstAndOpenTheirDetail() {
        PerformanceActivity perf = openTeamPerformance();
        RecyclerView list = perf.findViewById(R.id.perf_recycler);
        // The first page holds 10 items, newest first, so row 0 is machine DQ2025010021.
        assertEquals(10, list.getAdapter().getItemCount());
        View newest = list.getChildAt(0);
        assertEquals("如意服饰", text(newest, R.id.perf_name));
        assertEquals("DQ2025010021", text(newest, R.id.perf_sn));
        newest.findViewById(R.id.perf_layout).performClick();
        // The tap starts ClientDetailDYTActivity, with the machine's sn in the possn extra.
        Intent detail = shadowOf(perf).getNextStartedActivity();
        assertEquals(ClientDetailDYTActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("DQ2025010021", detail.getStringExtra("possn"));
    }

    @Test
    public void pushingAtTheEndLoadsTheNextPage() {
        RecyclerView list = openTeamPerformance().findViewById(R.id.perf_recycler);
        // The test scrolls and then idles so the last row is laid out before the push triggers
        // loading more.
        list.scrollToPosition(9);
        idle();
        PullPush.push(list);
        waitFor(() -> list.getAdapter().getItemCount() > 10);
        // 10 rows plus the remaining 5 give 15, the same total shown on the situation screen.
        assertEquals(15, list.getAdapter().getItemCount());
    }

    @Test
    public void searchingWithoutAKeywordAsksForOne() {
        PerformanceActivity perf = openTeamPerformance();
        // With an empty keyword, pref_btn shows a toast instead of searching.
        click(perf, R.id.pref_btn);
        assertEquals("请输入关键词", waitForToast());
    }
}
