/*
 * Robolectric tests of the session checks. A home screen opened without a login hands off to
 * Login. When the server's token no longer matches the app's, the app signs out, clears the stored
 * user info and returns to Login. A signed-in screen requests camera, storage and phone
 * permissions on start.
 */
package cn.obranor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import cn.obranor.app.activity.LoginActivity;
import cn.obranor.app.activity.UserCenter.SetActivity;
import cn.obranor.app.activity.UserCenter.UserActivity;
import cn.obranor.app.testing.AppTest;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The session guard: no login sends the user to Login, a login replaced elsewhere signs out, start permissions. */
@RunWith(RobolectricTestRunner.class)
public class SessionGuardTest extends AppTest {

    @Test
    public void homeWithoutALoginOpensLogin() {
        // No signIn here, so the app holds no login when home opens.
        MainActivity main = open(MainActivity.class);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void loginReplacedOnAnotherPhoneSignsOutWithANotice() {
        signIn(MY_ID);
        // Changing the stored token under the state object's lock makes the server hold a
        // different token from the one the app sent, as if the account signed in on another phone.
        synchronized (backend.state()) {
            backend.state().partnerById(MY_ID).addProperty("token", "tokenOfAnotherPhone");
        }
        UserActivity user = open(UserActivity.class, new Intent(app(), UserActivity.class).putExtra("header", "账号信息").putExtra("fun", "edit"));
        // The screen's request fails the token check; the sign-out finishes the screen
        // asynchronously, hence the wait.
        waitFor(user::isFinishing);
        assertTrue(ShadowToast.showedToast(app().getString(R.string.app_logout)));
        assertEquals(LoginActivity.class.getName(), nextStarted(user).getComponent().getClassName());
        // Signing out empties the UserInfo preferences entirely.
        assertTrue(app().getSharedPreferences("UserInfo", 0).getAll().isEmpty());
    }

    @Test
    public void signedInScreenAsksForCameraStorageAndPhone() {
        signIn(MY_ID);
        SetActivity set = open(SetActivity.class, new Intent(app(), SetActivity.class).putExtra("header", "设置").putExtra("fun", ""));
        ShadowActivity.PermissionsRequest asked = shadowOf(set).getLastRequestedPermission();
        // The request uses code 2 and asks for the three permissions in exactly this order.
        assertEquals(2, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE), Arrays.asList(asked.requestedPermissions));
    }

    /** The next screen started, past the system's permission prompt. */
    private static Intent nextStarted(Activity from) {
        // Robolectric also records intents with no component, such as the permission request, so
        // these are skipped until the first intent naming a screen, or null when none remains.
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }
}
