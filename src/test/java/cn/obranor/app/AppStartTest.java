package cn.obranor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.obranor.app.activity.LoginActivity;
import cn.obranor.app.testing.AppTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches the app from its launcher as the host does, lets each screen's delays pass, follows every
 * activity the app starts and prints each screen it reaches with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {

    @Test
    public void newUserIsLedFromSplashThroughMainToLogin() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        launcher.setClassName(pkg, RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name);
        List<String> reached = new ArrayList<>();
        Intent next = launcher;
        Activity last = null;
        while (next != null && reached.size() < 10) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, next).create();
            if (!screen.get().isFinishing()) {
                // as on a device, a screen that finishes in onCreate is never started or shown
                screen.start().postCreate(null).resume().visible();
            }
            last = screen.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            reached.add(type.getSimpleName());
            System.out.println("== " + type.getName());
            for (String text : texts(last.getWindow().getDecorView())) {
                System.out.println("   " + text);
            }
            next = nextScreen(last);
        }
        assertEquals(List.of("SplashActivity", "MainActivity", "LoginActivity"), reached);
        assertEquals(LoginActivity.class, last.getClass());
    }

    /** The first screen of this app that {@code from} started, if any. */
    private static Intent nextScreen(Activity from) {
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.getComponent() != null) {
                return i;
            }
        }
        return null;
    }
}
