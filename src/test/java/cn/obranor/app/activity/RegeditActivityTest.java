/*
 * Walks from the login screen to registration, fills each field through type() and checks both the
 * screen's own checks and the account the backend stores. On the success path the test asks the
 * backend for the SMS code it issued to the new number, so the code must be requested before it
 * can be typed. The failure path uses a seven-digit phone and expects the refusal toast, with no
 * partner created.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register an account with an SMS code and a referral code. */
@RunWith(RobolectricTestRunner.class)
public class RegeditActivityTest extends AppTest {
    /**
     * Eleven digits, which passes the phone length check.
     */
    private static final String NEW_PHONE = "13900000099";

    @Test
    public void newPhoneJoinsTheReferrersTeamAndReturnsToLogin() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_regedit);
        RegeditActivity reg = follow(login, RegeditActivity.class);
        type(reg, R.id.regedit_mobile, NEW_PHONE);
        click(reg, R.id.regedit_getcode);
        // The toast text comes from the send_code string resource.
        assertEquals(app().getString(R.string.send_code), waitForToast());
        type(reg, R.id.regedit_code, backend.lastSmsCode(NEW_PHONE));
        type(reg, R.id.regedit_password, "abc123");
        type(reg, R.id.regedit_config, "abc123");
        type(reg, R.id.regedit_referral, "REF1002");
        click(reg, R.id.regedit_button);
        // Registration finishes asynchronously, so the test waits until a next activity has
        // started. It only peeks, which leaves the intent queued for the later check.
        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(reg).peekNextStartedActivity().getComponent().getClassName());
        JsonObject joined = backend.state().partnerByPhone(NEW_PHONE);
        // Referral code REF1002 links the new partner to upper_id 1002.
        assertEquals(1002, joined.get("upper_id").getAsInt());
        // The stored password is this fixed value, not the typed text abc123.
        assertEquals("e9145e510b93b358b11922a65758fb", joined.get("password").getAsString());
    }

    @Test
    public void shortPhoneIsRefusedBeforeSending() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_regedit);
        RegeditActivity reg = follow(login, RegeditActivity.class);
        type(reg, R.id.regedit_mobile, "1390000");
        type(reg, R.id.regedit_code, "123456");
        type(reg, R.id.regedit_password, "abc123");
        type(reg, R.id.regedit_config, "abc123");
        type(reg, R.id.regedit_referral, "REF1002");
        click(reg, R.id.regedit_button);
        // 1390000 has seven digits. The check runs on submit, before any request is sent, so no
        // partner with that phone is stored.
        assertEquals("电话号码必须11位", ShadowToast.getTextOfLatestToast());
        assertNull(backend.state().partnerByPhone("1390000"));
    }
}
