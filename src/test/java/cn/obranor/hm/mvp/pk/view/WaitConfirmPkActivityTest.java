/*
 * Robolectric test that opens the waiting page, checks its full ordered list of visible texts, and
 * clicks the back text to check that the activity finishes.
 */
package cn.obranor.hm.mvp.pk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obranor.app.testing.AppTest;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Waiting for a PK confirmation. */
@RunWith(RobolectricTestRunner.class)
public class WaitConfirmPkActivityTest extends AppTest {

    @Test
    public void waitingPageSaysTheOtherSideMustConfirmAndBackClosesIt() {
        WaitConfirmPkActivity screen = open(WaitConfirmPkActivity.class);
        // The list is exact, so any added, removed or reordered text on the page fails the test.
        assertEquals(Arrays.asList("返回", "等待确认PK", "PK邀请已发出，正在等待对方确认"), texts(screen.getWindow().getDecorView()));
        // Opening the page must not raise any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The back control is found by its text rather than by an id.
        View back = backButton(screen.getWindow().getDecorView());
        back.performClick();
        assertTrue(screen.isFinishing());
    }

    private static View backButton(View v) {
        // contentEquals compares against the CharSequence directly, so styled text matches without
        // toString. The search returns the first match in depth-first order, or null.
        if (v instanceof TextView && "返回".contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = backButton(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
