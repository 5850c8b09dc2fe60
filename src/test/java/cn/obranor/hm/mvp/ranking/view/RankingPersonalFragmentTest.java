/*
 * Robolectric test that stores a nickname in MMKV and hosts the personal ranking fragment. It
 * checks the user's own row: rank, name and this month's volume, computed from the backend state.
 * It also checks that the list starts with a podium row and continues with places from four on.
 * h2000dp keeps every row laid out.
 */
package cn.obranor.hm.mvp.ranking.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.testing.AppTest;
import cn.obranor.backend.BackendState;
import cn.obranor.hm.R;

import com.tencent.mmkv.MMKV;
import com.wareroom.lib_base.utils.cache.MMKVUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Personal performance ranking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class RankingPersonalFragmentTest extends AppTest {

    @Test
    public void rankingShowsTheTopThreeAboveTheRestAndMyOwnRankAndVolume() {
        signIn(MY_ID);
        // The user's row is expected to show this stored nickname, which makes the expected name
        // known in advance.
        MMKV.defaultMMKV().encode(MMKVUtil.KEY_NICK, "小明");
        View v = host(RankingPersonalFragment.Companion.newInstance());
        RecyclerView list = v.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0);
        // Rank 1 holds only while the signed-in user has the top volume in the data.
        assertEquals("1", text(v, R.id.tv_no_my));
        assertEquals("小明", text(v, R.id.tv_name_my));
        // The expected volume is computed from the same backend state instead of being hard-coded.
        // It is formatted in Locale.ROOT with grouping and two decimals, so 12345.6 becomes
        // 12,345.60.
        double month = backend.state().volume(Set.of(Integer.valueOf(MY_ID)), null, BackendState.thisMonth());
        assertEquals(String.format(Locale.ROOT, "%,.2f", month), text(v, R.id.tv_amount_my));

        // Row 0 is the podium for places 1 to 3, and a name shown as "--" would mean an empty
        // place.
        View podium = list.getChildAt(0);
        for (int id : new int[] {R.id.tv_name_center, R.id.tv_name_left, R.id.tv_name_right}) {
            assertNotEquals("--", text(podium, id));
        }
        List<String> places = new ArrayList<>();
        // Rows from index 1 on hold one place each, so four rows give places 4 to 7.
        for (int i = 1; i < list.getChildCount(); i++) {
            places.add(text(list.getChildAt(i), R.id.tv_no));
        }
        assertEquals(Arrays.asList("4", "5", "6", "7"), places);
    }

    /**
     * commitNow creates the fragment's view synchronously, so requireView does not throw.
     */
    private View host(Fragment f) {
        FragmentActivity a = open(FragmentActivity.class);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle();
        return f.requireView();
    }

    /**
     * Throws if the id is missing under v or the view is not a TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
