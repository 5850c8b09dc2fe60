/*
 * Runs the app against a backend whose system version is raised to 9.9.9 and checks the three
 * screens that react to it: login, home and settings. Each test signs in, opens one screen through
 * the AppTest helpers and waits for the resulting dialog or finish. It then checks the stored
 * UserInfo preferences and any activity that was started.
 */
package cn.obranor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.obranor.app.activity.LoginActivity;
import cn.obranor.app.activity.UserCenter.SetActivity;
import cn.obranor.app.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A newer version on the server blocks login, signs out of home and settings, and offers the download. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest extends AppTest {

    @Before
    public void serverOffersVersion999() {
        // The backend state is edited under its own lock, so code that locks the same object sees
        // the change whole.
        synchronized (backend.state()) {
            backend.state().system().getAsJsonObject("version").addProperty("code", "9.9.9");
        }
        // Location is granted too, so home does not stop to ask for it, which MainActivityTest
        // shows it otherwise does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void loginOffersTheUpdateInsteadOfHome() {
        signIn(MY_ID);
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_tel, PHONE);
        type(login, R.id.login_pass, PASSWORD);
        click(login, R.id.login_btn);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(updateText().endsWith("更新版本：9.9.9"));
        // Nothing is started from login while the update dialog is up.
        assertNull(shadowOf(login).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.versionchecklib_version_dialog_cancel).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After cancelling, the UserInfo preferences hold nothing, so the sign-in was not kept.
        assertTrue(app().getSharedPreferences("UserInfo", 0).getAll().isEmpty());
    }

    @Test
    public void homeSignsOutAndOpensLogin() {
        signIn(MY_ID);
        MainActivity main = open(MainActivity.class);
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", app().getSharedPreferences("UserInfo", 0).getString("token", ""));
    }

    @Test
    public void settingsCheckSignsOutAndOffersTheDownload() {
        signIn(MY_ID);
        SetActivity set = open(SetActivity.class, new Intent(app(), SetActivity.class).putExtra("header", "设置").putExtra("fun", ""));
        click(set, R.id.set_ckeck);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(updateText().endsWith("更新版本：9.9.9"));
        // Signing out happens before the user answers the dialog.
        assertTrue(app().getSharedPreferences("UserInfo", 0).getAll().isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent download = shadowOf(set).getNextStartedActivity();
        // Other started activities are skipped until the ACTION_VIEW intent that carries the
        // download address.
        while (!Intent.ACTION_VIEW.equals(download.getAction())) {
            download = shadowOf(set).getNextStartedActivity();
        }
        assertEquals("http://api.shop.example/download/app-release.apk", download.getDataString());
    }

    private static String updateText() {
        // This fails the test if the latest dialog is not showing; tv_msg holds the update
        // message, whose tail names the new version.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.tv_msg)).getText().toString();
    }
}
