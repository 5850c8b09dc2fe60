/*
 * Sends JPush broadcasts to the app's own package and checks what the receiver does with the JSON
 * in EXTRA_EXTRA. A received notice of type 2 turns the home red dot on an open MainActivity from
 * GONE to VISIBLE. Tapped notices start NoticeCenterActivity with noticepage 1 for type 1 and
 * ActivityActivity for type 6, and an extra that is not JSON starts nothing. push() idles the main
 * looper after each broadcast, so the receiver has run before anything is asserted.
 */
package cn.obranor.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.activity.ActivityActivity;
import cn.obranor.app.activity.NoticeCenterActivity;
import cn.obranor.app.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push notifications light the home red dot and open the matching page when tapped. */
@RunWith(RobolectricTestRunner.class)
public class NoticeReceiverTest extends AppTest {

    @Test
    public void pushReceivedLightsTheHomeRedDot() {
        signIn("1005");
        // The permissions are granted beforehand so MainActivity finds them held when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = open(MainActivity.class);
        View dot = main.findViewById(R.id.grid_img);
        // Startup replies are let in first, so the dot's GONE state is final and only the push can
        // change it.
        settle();
        assertEquals(View.GONE, dot.getVisibility());
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":2}");
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    @Test
    public void tappedPushOpensItsPage() {
        Application app = RuntimeEnvironment.getApplication();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":1}");
        // getNextStartedActivity consumes the intent, so each later check sees only the start
        // caused by the next push.
        Intent notices = shadowOf(app).getNextStartedActivity();
        assertEquals(NoticeCenterActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals(1, notices.getIntExtra("noticepage", -1));
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":6}");
        assertEquals(ActivityActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "not json");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void push(String action, String extra) {
        // setPackage makes the broadcast explicit, delivered only to this app's receivers.
        app().sendBroadcast(new Intent(action).setPackage(app().getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        idle();
    }
}
