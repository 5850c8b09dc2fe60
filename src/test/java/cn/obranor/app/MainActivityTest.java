/*
 * Drives MainActivity after sign-in to check the double-Back exit warning and when location
 * tracking begins. Camera, storage and phone are granted before each test, leaving location to
 * each test, which grants it up front or answers the request through allow. The location library
 * starting its service is the sign that tracking began, and locationStartsWithin polls for it.
 */
package cn.obranor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import cn.obranor.app.testing.AppTest;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Leave the app with Back twice; location starts at home once fine location is allowed. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {
    /**
     * Class name of the service the location library starts; seeing it started counts as location
     * starting.
     */
    private static final String LOCATION_SERVICE = "com.amap.api.location.APSService";

    @Before
    public void signedInWithTheStartPermissions() {
        signIn(MY_ID);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
    }

    @Test
    public void firstBackOnlyWarnsAndTheWarningLapsesAfter800ms() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = open(MainActivity.class);
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // After 800 ms the next Back must count as a first press again, so the warning toast
        // repeats and the activity keeps running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // The toast record is cleared so that showedToast below can only see a toast from the
        // second press.
        ShadowToast.reset();
        back(main);
        assertTrue(ShadowToast.showedToast("再按一次退出程序"));
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void locationStartsAtOnceWhenAlreadyAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(MainActivity.class);
        assertTrue(locationStartsWithin(10000));
    }

    @Test
    public void homeAsksForLocationAndStartsItWhenAllowed() {
        MainActivity main = open(MainActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Home asks with request code 100 for fine and then coarse location; allow relies on that
        // order matching its answers.
        assertEquals(100, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(asked.requestedPermissions));
        // Nothing may start while the prompt is unanswered.
        assertFalse(locationStartsWithin(1000));
        allow(main, asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertTrue(locationStartsWithin(10000));
    }

    @Test
    public void refusedLocationStartsNothing() {
        MainActivity main = open(MainActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Refusing fine location while allowing coarse still starts nothing.
        allow(main, asked, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertFalse(locationStartsWithin(1000));
    }

    private static void back(MainActivity main) {
        // A real press delivers a down event and then an up event; idle then runs anything the
        // press posted.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The user's answer to the location prompt, delivered as the system does. */
    private static void allow(MainActivity main, ShadowActivity.PermissionsRequest asked, int... answers) {
        // Each allowed permission is granted before the callback, so checks made inside
        // onRequestPermissionsResult already see it; a denied one stays ungranted.
        for (int i = 0; i < answers.length; i++) {
            if (answers[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions[i]);
            }
        }
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
    }

    /** Whether the location library starts its service within the time (it does so from its own thread). */
    private static boolean locationStartsWithin(long millis) {
        // Wall-clock time bounds the wait, not looper time: 1000 ms with 20 ms sleeps gives
        // roughly 50 polls.
        long end = System.currentTimeMillis() + millis;
        do {
            idle();
            // Each poll takes the next started service off the queue, so unrelated services are
            // dropped as the loop goes.
            Intent s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (s != null && LOCATION_SERVICE.equals(s.getComponent().getClassName())) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
