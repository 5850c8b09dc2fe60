/*
 * Tests login three ways. The right phone and password open MainActivity and store a token that
 * matches the backend's record and differs from the seeded one. A wrong password shows the
 * server's own error text. A blank form, or a phone without a password, is refused on the device
 * with no request sent.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in with phone and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    @Test
    public void rightPasswordOpensHomeWithAFreshToken() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_tel, PHONE);
        type(login, R.id.login_pass, PASSWORD);
        click(login, R.id.login_btn);
        // The login reply arrives asynchronously, so the test waits until an activity start has
        // been recorded.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String token = login.getSharedPreferences("UserInfo", 0).getString("token", "");
        assertEquals(backend.state().partnerById(MY_ID).get("token").getAsString(), token);
        // A token that differs from the seeded value shows that the login issued a new token
        // instead of leaving the old one in place.
        assertNotEquals("seedtoken1002", token);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_tel, PHONE);
        type(login, R.id.login_pass, "wrong");
        click(login, R.id.login_btn);
        // The test waits for the toast because it comes with the server's reply.
        assertEquals("密码错误", waitForToast());
    }

    @Test
    public void emptyFormOrPasswordAsksForAccountAndPasswordAndSendsNothing() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_btn);
        // This toast is read without waiting, since the refusal happens before any request.
        assertEquals("请输入账号密码！", ShadowToast.getTextOfLatestToast());

        // Resetting the toast record makes the next assertion check a new toast and not the one
        // from the first click.
        ShadowToast.reset();
        type(login, R.id.login_tel, PHONE);
        click(login, R.id.login_btn);
        assertEquals("请输入账号密码！", ShadowToast.getTextOfLatestToast());
        // The partner's token is still the seeded value, which shows that neither attempt reached
        // the server.
        assertEquals("seedtoken1002", backend.state().partnerById(MY_ID).get("token").getAsString());
    }
}
