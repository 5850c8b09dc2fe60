/*
 * Signs in as MY_ID, grants the permissions, opens the main screen, taps the client tile and
 * checks the partner screen against figures recomputed from the fake backend's state. Personal and
 * team volumes are formatted with two decimals from the backend rather than compared with fixed
 * numbers, so the test follows the seeded data. The rank chain is checked by its child count and
 * by the texts of its third and fourth rows.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** See the partner hierarchy with my and my team's figures. */
@RunWith(RobolectricTestRunner.class)
public class PartnerActivityTest extends AppTest {

    /**
     * Reads the text of the view with this id on the partner screen; the cast fails if that view
     * is not a TextView.
     */
    private static String text(PartnerActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void figuresAndTheRankChainAreShown() {
        signIn(MY_ID);
        // Camera, storage and phone permissions are granted before the main screen opens, so it
        // starts with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.one_client);
        PartnerActivity p = follow(main, PartnerActivity.class);
        ViewGroup chain = p.findViewById(R.id.parter_layout);
        // The chain is filled after the screen opens, so its rows are read only once at least one
        // has been added.
        waitFor(() -> chain.getChildCount() > 0);
        assertEquals("4", text(p, R.id.parter_lastnum));
        // Personal volume uses only id 1002, while team volume uses the id set returned for MY_ID.
        // Both use type "pos" with an empty third argument and are formatted with %.2f, as the
        // screen shows them.
        Set<Integer> team = backend.state().teamIds(MY_ID, true);
        assertEquals(String.format("%.2f", backend.state().volume(Set.of(1002), "pos", "")), text(p, R.id.parter_personal));
        assertEquals(String.format("%.2f", backend.state().volume(team, "pos", "")), text(p, R.id.parter_team));
        // Six rows are expected, and they carry different views: index 2 has myself_txt, while
        // index 3 has the next rank and its money threshold.
        assertEquals(6, chain.getChildCount());
        assertEquals("R3", ((TextView) chain.getChildAt(2).findViewById(R.id.myself_txt)).getText().toString());
        assertEquals("R4", ((TextView) chain.getChildAt(3).findViewById(R.id.partner_rank)).getText().toString());
        assertEquals("≥50W", ((TextView) chain.getChildAt(3).findViewById(R.id.partner_money)).getText().toString());
    }
}
