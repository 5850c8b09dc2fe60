package cn.obranor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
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

/** J94: a newer version on the server blocks login, signs out of home and settings, and offers the download. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest extends AppTest {

    @Before
    public void serverOffersVersion999() {
        synchronized (backend.state()) {
            backend.state().system().getAsJsonObject("version").addProperty("code", "9.9.9");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void loginOffersTheUpdateInsteadOfHome() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_tel, PHONE);
        type(login, R.id.login_pass, PASSWORD);
        click(login, R.id.login_btn);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(updateText().endsWith("更新版本：9.9.9"));
        assertNull(shadowOf(login).getNextStartedActivity());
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
        SetActivity set = open(SetActivity.class);
        click(set, R.id.set_ckeck);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(updateText().endsWith("更新版本：9.9.9"));
        assertTrue(app().getSharedPreferences("UserInfo", 0).getAll().isEmpty());
    }

    private static String updateText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.tv_msg)).getText().toString();
    }
}
