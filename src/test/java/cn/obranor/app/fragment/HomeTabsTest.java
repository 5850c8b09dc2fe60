/*
 * Drives the four home tabs and the customer-service entry against the test backend. Each test
 * signs in as MY_ID, opens MainActivity, switches tabs, and uses tab() to find the tab's root view
 * by fragment type. Several tests change backend state, refresh through pull() or an EventBus
 * event, wait for the new value, and restore the state in finally so later tests still see the
 * seed data. rankedNames recomputes the expected ranking from the backend, so the ranking test
 * follows the seed data rather than fixed names.
 */
package cn.obranor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.obranor.app.MainActivity;
import cn.obranor.app.MessageEvent;
import cn.obranor.app.R;
import cn.obranor.app.activity.CourseDetailActivity;
import cn.obranor.app.activity.LoginActivity;
import cn.obranor.app.testing.AppTest;
import cn.obranor.backend.BackendState;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Home dashboard with its banners, income tab, activation ranking tab, me tab and the customer-service chat. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest extends AppTest {

    @Test
    public void homeShowsTodaysTeamVolumeAndTheUnreadDot() {
        signIn(MY_ID);
        MainActivity main = open(MainActivity.class);
        // The home tab is the one shown when MainActivity opens, so no tab click comes first.
        View home = tab(main, MyFragment1.class);
        TextView teamVolume = home.findViewById(R.id.trade_team_volume);
        waitFor(() -> teamVolume.getText().length() > 0);
        assertEquals("140852.35", teamVolume.getText().toString());
        assertEquals("37961.14", ((TextView) home.findViewById(R.id.pos_my_volume)).getText().toString());
        // grid_img is visible while MY_ID has unread notices; the pull below hides it once they
        // are all read.
        assertEquals(View.VISIBLE, home.findViewById(R.id.grid_img).getVisibility());
        assertEquals("小李", main.getSharedPreferences("UserInfo", 0).getString("nickname", ""));
        // one_banner and one_activity each hold a ViewPager as their first child, and the test
        // waits for the first page's image to load.
        ViewPager banners = (ViewPager) ((ViewGroup) home.findViewById(R.id.one_banner)).getChildAt(0);
        waitFor(() -> banners.getChildCount() > 0);
        waitForImage((ImageView) banners.getChildAt(0));
        ViewPager activities = (ViewPager) ((ViewGroup) home.findViewById(R.id.one_activity)).getChildAt(0);
        waitForImage((ImageView) activities.getChildAt(0));
        // Tapping the first activity page opens CourseDetailActivity with the header and a
        // relative article url.
        activities.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("活动", next.getStringExtra("header"));
        assertEquals("mobile/article/index/id/1.html", next.getStringExtra("url"));
        // Every unread notice of partner 1002 is marked read, then set back to 0 in finally so
        // other tests still see the dot.
        List<JsonObject> unread = backend.state().where("notices",
                n -> BackendState.integer(n, "partner_id") == 1002 && BackendState.integer(n, "read") == 0);
        unread.forEach(n -> n.addProperty("read", 1));
        try {
            pull(home.findViewById(R.id.one_swipe));
            waitFor(() -> home.findViewById(R.id.grid_img).getVisibility() == View.GONE);
        } finally {
            unread.forEach(n -> n.addProperty("read", 0));
        }
    }

    @Test
    public void newerServerVersionSignsOutToLogin() {
        signIn(MY_ID);
        // A server version code of 99.9.9 makes opening home sign out to the login screen; the
        // finally block sets the code back to an empty string.
        backend.state().system().getAsJsonObject("version").addProperty("code", "99.9.9");
        try {
            MainActivity main = open(MainActivity.class);
            waitForNextScreen(main);
            // peekNextStartedActivity reads the next intent without removing it from the queue.
            assertEquals(LoginActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
            assertEquals("", main.getSharedPreferences("UserInfo", 0).getString("token", ""));
        } finally {
            backend.state().system().getAsJsonObject("version").addProperty("code", "");
        }
    }

    @Test
    public void incomeTabShowsBalancesAndPoints() {
        signIn(MY_ID);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_team);
        View income = tab(main, MyFragment2.class);
        TextView cash = income.findViewById(R.id.three_cash);
        TextView points = income.findViewById(R.id.tv_integral_dq);
        waitFor(() -> cash.getText().length() > 0 && points.getText().length() > 0);
        // three_cash is the sum of the other balances: 2350.50 personal + 1200.00 team + 600.00
        // back = 4150.50.
        assertEquals("4150.50", cash.getText().toString());
        assertEquals("2350.50", text(income, R.id.three_personal));
        assertEquals("1200.00", text(income, R.id.three_team));
        assertEquals("600.00", text(income, R.id.three_back));
        assertEquals("+150.00", text(income, R.id.three_mall));
        assertEquals("500.50", points.getText().toString());
        JsonObject balance = backend.state().partnerById(MY_ID).getAsJsonObject("balance");
        // An integer 1300 must show as 1300.00 after the refresh; finally puts back 1200.0.
        balance.addProperty("team", 1300);
        try {
            pull(income.findViewById(R.id.three_swipe));
            waitFor(() -> "1300.00".equals(text(income, R.id.three_team)));
        } finally {
            balance.addProperty("team", 1200.0);
        }
    }

    @Test
    public void finishedWithdrawalReloadsTheIncome() {
        signIn(MY_ID);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_team);
        View income = tab(main, MyFragment2.class);
        TextView cash = income.findViewById(R.id.three_cash);
        waitFor(() -> cash.getText().length() > 0);
        JsonObject balance = backend.state().partnerById(MY_ID).getAsJsonObject("balance");
        // Lowering personal by 100 to 2250.50 makes the cash total 2250.50 + 1200.00 + 600.00 =
        // 4050.50.
        balance.addProperty("personal", 2250.5);
        try {
            // The balanceSuccess event on the default EventBus makes the income tab reload without
            // a pull.
            EventBus.getDefault().post(new MessageEvent("balanceSuccess"));
            waitFor(() -> "4050.50".equals(cash.getText().toString()));
            assertEquals("2250.50", text(income, R.id.three_personal));
        } finally {
            balance.addProperty("personal", 2350.5);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rankingTabShowsTheTopThreeAndTheRest() {
        signIn(MY_ID);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_ranking);
        View ranking = tab(main, RankingFragment.class);
        RecyclerView list = ranking.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The top three fill the header slots: first in the centre, second on the left, third on
        // the right.
        List<String> names = rankedNames();
        assertEquals(names.get(0), text(list, R.id.tv_name_center));
        assertEquals(names.get(1), text(list, R.id.tv_name_left));
        assertEquals(names.get(2), text(list, R.id.tv_name_right));
        // The adapter holds names.size() - 2 items. Item 1 shows names.get(3), so item 0 carries
        // the top-three header and each item k from 1 up shows names.get(k + 2); for six names
        // that gives items 0 to 3 and a last item showing names.get(5).
        assertEquals(names.size() - 2, list.getAdapter().getItemCount());
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A holder is created and bound by hand so a row that may be off screen can still be read.
        RecyclerView.ViewHolder fourth = rows.createViewHolder(list, rows.getItemViewType(1));
        rows.bindViewHolder(fourth, 1);
        assertEquals(names.get(3), text(fourth.itemView, R.id.tv_name));
        assertEquals(View.GONE, ranking.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void pickedMonthWithoutActivationsShowsNoData() {
        signIn(MY_ID);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_ranking);
        View ranking = tab(main, RankingFragment.class);
        RecyclerView list = ranking.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The originals are kept before both lists are replaced with empty arrays in root, so no
        // month has activations, and they are put back in finally.
        JsonArray machines = backend.state().list("machines"), codes = backend.state().list("codes");
        backend.state().root.add("machines", new JsonArray());
        backend.state().root.add("codes", new JsonArray());
        try {
            ranking.findViewById(R.id.rank_select_time).performClick();
            idle();
            // Confirming the picker without changing it selects the current month, which the label
            // then shows as yyyy-MM.
            ShadowDialog.getLatestDialog().findViewById(R.id.date_pick_sure).performClick();
            waitFor(() -> list.getAdapter().getItemCount() == 0);
            assertEquals(View.VISIBLE, ranking.findViewById(R.id.no_data).getVisibility());
            assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), text(ranking, R.id.rank_select_time));
        } finally {
            backend.state().root.add("machines", machines);
            backend.state().root.add("codes", codes);
        }
    }

    @Test
    public void meTabShowsProfileRankBandAndLeaderBadge() {
        signIn(MY_ID);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_myself);
        View me = tab(main, MyFragment4.class);
        TextView band = me.findViewById(R.id.four_money);
        waitFor(() -> band.getText().length() > 0);
        assertEquals("30W/50W", band.getText().toString());
        assertEquals("小李", text(me, R.id.four_name));
        assertEquals("推荐码：REF1002", text(me, R.id.four_code));
        // The leader badge is visible for MY_ID.
        assertEquals(View.VISIBLE, me.findViewById(R.id.four_leader).getVisibility());
        JsonObject partner = backend.state().partnerById(MY_ID);
        partner.addProperty("nickname", "李经理");
        try {
            pull(me.findViewById(R.id.four_swipe));
            waitFor(() -> "李经理".equals(text(me, R.id.four_name)));
        } finally {
            partner.addProperty("nickname", "小李");
        }
    }

    @Test
    public void customerServiceOpensTheChatForTheServiceGroup() {
        signIn(MY_ID);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_myself);
        // The log is cleared first so the scan below sees only messages logged after this click.
        ShadowLog.clear();
        tab(main, MyFragment4.class).findViewById(R.id.tv_customer).performClick();
        boolean opened = false;
        // The chat counts as opened when any line logged under the Unicorn tag mentions the
        // service group.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unicorn")) {
            opened |= item.msg.contains("group 480977020");
        }
        assertTrue(opened);
    }

    /** Partners with activations this month, most first, named as the ranking names them. */
    private static List<String> rankedNames() {
        // Keeps partners with a positive activation count for this month and sorts by the negated
        // count so the highest comes first; List.sort is stable, so ties keep the order of
        // all("partners"). Each count is computed once to filter and again inside the comparator.
        BackendState s = backend.state();
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonObject p : s.all("partners")) {
            if (s.activations(Set.of(BackendState.id(p)), null, BackendState.thisMonth()) > 0) {
                ranked.add(p);
            }
        }
        ranked.sort(Comparator.comparingInt(p -> -s.activations(Set.of(BackendState.id(p)), null, BackendState.thisMonth())));
        List<String> names = new ArrayList<>();
        for (JsonObject p : ranked) {
            names.add(BackendState.str(p, "name"));
        }
        return names;
    }

    /** A finger drawn down the tab (the pager holding it may still be settling) starts the spinner; once it settles the tab's refresh listener runs. */
    private static void pull(SwipeRefreshLayout swipe) {
        // Events go to the swipe layout's parent so they pass through its normal touch handling
        // before reaching the layout.
        View root = (View) swipe.getParent();
        // step is 30dp in pixels: at density 1 the finger moves from y=20 to y=260 in eight moves
        // 10 ms apart, far enough to start a refresh.
        float x = root.getWidth() / 2f, y = 20, step = 30 * swipe.getResources().getDisplayMetrics().density;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y + step * 8, 0));
        // Fails here if the drag did not put the layout into its refreshing state.
        assertTrue(swipe.isRefreshing());
        try {
            // mListener is private in SwipeRefreshLayout, so reflection is used to call the
            // listener the tab registered; a missing field or denied access becomes an
            // AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Runs 100 ms of main-looper time so work posted by the refresh can proceed before the
        // caller waits for new values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Returns the view of the first fragment of that type in the manager's list, and fails the
     * test when none is present.
     */
    private static View tab(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
