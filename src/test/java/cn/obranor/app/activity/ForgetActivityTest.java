/*
 * Drives password reset from the login screen. A phone number requests an SMS code, the code the
 * fake backend recorded is typed in with a matching new password, and the screen must start login
 * and change the stored password. A confirmation that differs must be refused, with its own toast.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Reset a forgotten password with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest extends AppTest {

    @Test
    public void newPasswordIsSetAndLoginOpens() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_forget);
        ForgetActivity forget = follow(login, ForgetActivity.class);
        assertEquals("忘记密码", ((TextView) forget.findViewById(R.id.all_header)).getText().toString());
        type(forget, R.id.forget_mobile, PHONE);
        click(forget, R.id.forget_getcode);
        assertEquals(app().getString(R.string.send_code), waitForToast());
        // The code is taken from the backend's last SMS to PHONE, so it matches whatever code was
        // generated.
        type(forget, R.id.forget_code, backend.lastSmsCode(PHONE));
        type(forget, R.id.forget_password, "654321");
        type(forget, R.id.forget_config, "654321");
        click(forget, R.id.forget_button);
        // Completion is detected by the next started activity. The toast is read afterwards, once
        // the flow has ended.
        waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(forget).peekNextStartedActivity().getComponent().getClassName());
        // The backend does not store the typed text; the test pins the exact stored string.
        assertEquals("c3f4802d8d65d3cc242dd4c4849162", backend.state().partnerById(MY_ID).get("password").getAsString());
    }

    @Test
    public void differentConfirmationIsRefused() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_forget);
        ForgetActivity forget = follow(login, ForgetActivity.class);
        type(forget, R.id.forget_mobile, PHONE);
        // No code was requested here, yet the mismatch toast must still appear.
        type(forget, R.id.forget_code, "123456");
        type(forget, R.id.forget_password, "654321");
        type(forget, R.id.forget_config, "654322");
        click(forget, R.id.forget_button);
        assertEquals("重复密码不一致", ShadowToast.getTextOfLatestToast());
    }
}
