package cn.obranor.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.fragment.TeamFragment1;
import cn.obranor.app.fragment.TeamFragment2;
import cn.obranor.app.testing.AppTest;

import org.robolectric.RuntimeEnvironment;

/** Base of the tests that start at a team member's detail, reached as a user does. */
public abstract class TeamMemberTest extends AppTest {

    /** Home → team list → the first direct member (芳芳, 1004), once the member's detail has come in. */
    protected TeamDetailActivity openFirstDirectMember() {
        return openFirstMember(TeamFragment1.class);
    }

    /** Home → team list → 间接好友 → the first indirect member, once the member's detail has come in. */
    protected TeamDetailActivity openFirstIndirectMember() {
        return openFirstMember(TeamFragment2.class);
    }

    private TeamDetailActivity openFirstMember(Class<? extends Fragment> tab) {
        signIn(MY_ID);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.main_btn7);
        TeamActivity team = follow(main, TeamActivity.class);
        boolean indirect = tab == TeamFragment2.class;
        if (indirect) {
            click(team, R.id.fragment_indirect);
        }
        RecyclerView list = null;
        for (Fragment f : team.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                list = f.getView().findViewById(R.id.team_recycler);
            }
        }
        RecyclerView members = list;
        waitFor(() -> members.getChildCount() > 0);
        // a direct member's row opens from its team_layout, an indirect member's from the whole row
        View row = members.getChildAt(0);
        (indirect ? row : row.findViewById(R.id.team_layout)).performClick();
        TeamDetailActivity d = follow(team, TeamDetailActivity.class);
        waitFor(() -> ((TextView) d.findViewById(R.id.td_name)).getText().length() > 0);
        return d;
    }
}
