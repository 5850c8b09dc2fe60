/*
 * Places a FloatButtonLayout as the whole content of a bare Activity, taps its first child and
 * checks that the first log line under the "Unicorn" tag names the customer-service group. idle()
 * lets posted work run before the child is read.
 */
package cn.obranor.app.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.obranor.app.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The floating customer-service button (no layout in the app uses it, so it is placed on a screen here). */
@RunWith(RobolectricTestRunner.class)
public class FloatButtonLayoutTest extends AppTest {

    @Test
    public void tappingTheButtonOpensCustomerService() {
        Activity screen = open(Activity.class);
        FloatButtonLayout layout = new FloatButtonLayout(screen);
        screen.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        idle();
        View button = layout.getChildAt(0);
        button.performClick();
        // get(0) reads the earliest entry under the tag, so it must be the one this tap wrote.
        assertTrue(ShadowLog.getLogsForTag("Unicorn").get(0).msg.contains("示例应用客服 (group 480977020"));
    }
}
