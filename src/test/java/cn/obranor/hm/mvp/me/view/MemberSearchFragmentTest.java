/*
 * Robolectric tests that host the member search fragment in a bare FragmentActivity and drive its
 * search box, clear icon and cancel button. The search test signs in first, because the results
 * come from the signed-in user's team. The cancel test hosts the fragment without signing in.
 */
package cn.obranor.hm.mvp.me.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.obranor.app.testing.AppTest;
import cn.obranor.hm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search team members. */
@RunWith(RobolectricTestRunner.class)
public class MemberSearchFragmentTest extends AppTest {

    @Test
    public void keyboardSearchFindsMyTeamMembersByNameOrPhone() {
        signIn(MY_ID);
        View v = host(MemberSearchFragment.Companion.newInstance());
        EditText box = v.findViewById(R.id.ed_search);
        // Typing any text should show the clear icon before a search has run.
        box.setText("张");
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_clean).getVisibility());
        // The keyboard's search action starts the query, and a single character is enough to match
        // by name.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(v).contains("张伟"));
        // No toast means the query did not fail. The other member must be left out of the results.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(texts(v).contains("刘芳"));

        // A full phone number is the other search key. The earlier results must be replaced, not
        // added to.
        box.setText("13800000003");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(v).contains("刘芳"));
        assertFalse(texts(v).contains("张伟"));

        // Clearing empties the box and sets the icon to INVISIBLE, so it keeps its space in the
        // layout.
        v.findViewById(R.id.iv_clean).performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.iv_clean).getVisibility());
    }

    @Test
    public void cancelClosesTheScreen() {
        Fragment search = MemberSearchFragment.Companion.newInstance();
        host(search).findViewById(R.id.tv_cancel).performClick();
        assertTrue(search.requireActivity().isFinishing());
    }

    /**
     * commitNow attaches the fragment synchronously, so requireView can be called at once;
     * requireView throws when the fragment has no view.
     */
    private View host(Fragment f) {
        FragmentActivity a = open(FragmentActivity.class);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        idle();
        return f.requireView();
    }
}
