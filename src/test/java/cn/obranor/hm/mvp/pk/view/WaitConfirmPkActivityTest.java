package cn.obranor.hm.mvp.pk.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;

import cn.obranor.app.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J86: waiting for a PK confirmation. */
@RunWith(RobolectricTestRunner.class)
public class WaitConfirmPkActivityTest extends AppTest {

    @Test
    public void waitingScreenShowsItsPageAndLoadsNothing() {
        WaitConfirmPkActivity screen = open(WaitConfirmPkActivity.class);
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertNotNull(content);
        assertFalse(screen.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
