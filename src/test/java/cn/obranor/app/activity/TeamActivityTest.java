/*
 * Opens my team from the main screen and finds the direct-members tab by scanning the fragment
 * manager for a TeamFragment1, then waits for its rows. The tests check the header, the two direct
 * members and the intent a row starts, a pull that replaces the adapter, and the toast for a
 * search with no keyword. One test holds the backend state's lock while it opens the ranking tab
 * and leaves. Backend work that synchronizes on the same object therefore cannot answer before the
 * screen is gone, and the test passes if settling afterwards raises nothing.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.fragment.TeamFragment1;
import cn.obranor.app.testing.AppTest;
import cn.obranor.app.testing.PullPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My team list (direct, indirect, ranking) and opening a member. */
@RunWith(RobolectricTestRunner.class)
public class TeamActivityTest extends AppTest {

    /**
     * Returns the fragment's root view, whose context is the TeamActivity; tests cast it to reach
     * the header and the started intents. Throws if no TeamFragment1 is attached.
     */
    private View directTab() {
        signIn(MY_ID);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.main_btn7);
        TeamActivity team = follow(main, TeamActivity.class);
        // The fragment is matched by type, not by its position in the tabs.
        for (Fragment f : team.getSupportFragmentManager().getFragments()) {
            if (f instanceof TeamFragment1) {
                RecyclerView list = f.getView().findViewById(R.id.team_recycler);
                waitFor(() -> list.getChildCount() > 0);
                return f.getView();
            }
        }
        throw new AssertionError("no direct tab");
    }

    @Test
    public void directMembersAreListedAndOpenTheirDetail() {
        View direct = directTab();
        assertEquals("我的团队", ((TextView) ((Activity) direct.getContext()).findViewById(R.id.all_header)).getText().toString());
        RecyclerView list = direct.findViewById(R.id.team_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("芳芳", ((TextView) first.findViewById(R.id.team_nam)).getText().toString());
        // The first member's own direct team has 1 person.
        assertEquals("直属团队人数：1", ((TextView) first.findViewById(R.id.team_count)).getText().toString());
        first.findViewById(R.id.team_layout).performClick();
        Intent detail = shadowOf((Activity) direct.getContext()).getNextStartedActivity();
        assertEquals(TeamDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Both extras are strings: pid is 1004, and distribute is "true" for this direct member.
        assertEquals("1004", detail.getStringExtra("pid"));
        assertEquals("true", detail.getStringExtra("distribute"));
    }

    @Test
    public void pullingReloadsTheMembers() {
        RecyclerView list = directTab().findViewById(R.id.team_recycler);
        RecyclerView.Adapter<?> before = list.getAdapter();
        PullPush.pull(list);
        // A pull replaces the adapter instead of updating it, so the test waits for a new
        // instance; the count stays 2.
        waitFor(() -> list.getAdapter() != before && list.getChildCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void leavingBeforeTheRankingArrivesKeepsTheAppRunning() {
        signIn(MY_ID);
        MainActivity main = open(MainActivity.class);
        // The lock is held across the click, the follow and the leave.
        synchronized (backend.state()) {
            click(main, R.id.main_btn7);
            TeamActivity team = follow(main, TeamActivity.class);
            click(team, R.id.fragment_ranking);
            leave(team);
        }
        // Pending work runs only after the lock is released, so any crash from a late response
        // would surface here.
        settle();
    }

    @Test
    public void searchingWithoutAKeywordAsksForOne() {
        View direct = directTab();
        direct.findViewById(R.id.team_btn).performClick();
        assertEquals("请输入关键词", waitForToast());
    }
}
