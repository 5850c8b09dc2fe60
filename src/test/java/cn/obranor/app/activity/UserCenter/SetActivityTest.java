/*
 * Exercises the settings screen, which the settings helper reaches through home and the Me tab as
 * a user would. The helper stores the opened MainActivity in the main field, which the logout test
 * reads to check that home finishes as well. Password and phone changes use the SMS code the
 * backend last sent to that number and check the saved value in the backend state; other tests
 * check the version toast and the URL the contact page loads.
 */
package cn.obranor.app.activity.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.activity.CourseDetailActivity;
import cn.obranor.app.activity.LoginActivity;
import cn.obranor.app.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings: log out, change the login password and the phone number, check the version, contact page. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest extends AppTest {
    /**
     * Set by settings() and read by the logout test to check that home is finishing.
     */
    private MainActivity main;

    @Test
    public void logoutForgetsTheLoginAndClosesHome() {
        SetActivity set = settings(MY_ID);
        assertEquals("设置", ((TextView) set.findViewById(R.id.all_header)).getText().toString());
        click(set, R.id.set_logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // Logout empties every UserInfo preference, not only the login entries.
        assertTrue(app().getSharedPreferences("UserInfo", 0).getAll().isEmpty());
        assertTrue(set.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void newLoginPasswordIsSavedWithTheSmsCode() {
        SetActivity set = settings(MY_ID);
        click(set, R.id.set_modfiy);
        PasswordActivity pass = follow(set, PasswordActivity.class);
        assertEquals("修改密码", ((TextView) pass.findViewById(R.id.all_header)).getText().toString());
        // The password screen is prefilled with the signed-in partner's phone, PHONE.
        assertEquals(PHONE, ((TextView) pass.findViewById(R.id.pass_tel)).getText().toString());
        click(pass, R.id.pass_getcode);
        waitFor(() -> ShadowToast.showedToast(app().getString(R.string.send_code)));
        // The code must be requested first; lastSmsCode returns what the backend sent to that
        // number.
        type(pass, R.id.pass_code, backend.lastSmsCode(PHONE));
        type(pass, R.id.pass_new, "654321");
        click(pass, R.id.pass_btn);
        waitFor(pass::isFinishing);
        assertTrue(ShadowToast.showedToast("更改密码成功"));
        // The stored value is a derived string rather than the typed 654321 itself, so the test
        // compares against that exact string.
        assertEquals("c3f4802d8d65d3cc242dd4c4849162", backend.state().partnerById(MY_ID).get("password").getAsString());
    }

    @Test
    public void newPhoneNumberIsSavedWithPasswordAndSmsCode() {
        // Partner 1003 is used so the phone change leaves MY_ID untouched; its number 13800000002
        // is prefilled on the screen.
        SetActivity set = settings("1003");
        click(set, R.id.set_tel);
        MobileActivity mobile = follow(set, MobileActivity.class);
        assertEquals("修改电话号码", ((TextView) mobile.findViewById(R.id.all_header)).getText().toString());
        assertEquals("13800000002", ((TextView) mobile.findViewById(R.id.tel_tel)).getText().toString());
        click(mobile, R.id.tel_getcode);
        waitFor(() -> ShadowToast.showedToast(app().getString(R.string.send_code)));
        // The phone change needs the current login password as well as the SMS code and the new
        // number.
        type(mobile, R.id.tel_pass, PASSWORD);
        type(mobile, R.id.tel_code, backend.lastSmsCode("13800000002"));
        type(mobile, R.id.tel_newtel, "13900000077");
        click(mobile, R.id.tel_btn);
        waitFor(mobile::isFinishing);
        assertTrue(ShadowToast.showedToast("更改电话成功"));
        assertEquals("13900000077", backend.state().partnerById("1003").get("telephone").getAsString());
    }

    @Test
    public void versionCheckSaysThisIsTheNewest() {
        SetActivity set = settings(MY_ID);
        assertEquals("版本检测(目前版本为：1.0.0)", ((TextView) set.findViewById(R.id.set_ckeck)).getText().toString());
        click(set, R.id.set_ckeck);
        waitFor(() -> ShadowToast.showedToast("现在已经是最新版本"));
        // The version check leaves the login in place: the stored id is still MY_ID.
        assertEquals(MY_ID, app().getSharedPreferences("UserInfo", 0).getString("id", ""));
    }

    @Test
    public void contactOpensTheAboutPage() {
        SetActivity set = settings(MY_ID);
        click(set, R.id.set_contact);
        CourseDetailActivity page = follow(set, CourseDetailActivity.class);
        assertEquals("https://api.courses.example/mobile/about/index/id/2.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.course_detail)).getLastLoadedUrl());
    }

    /** Home, the Me tab, then its settings entry, as the user gets there. */
    private SetActivity settings(String id) {
        signIn(id);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Kept in the field so a test can check home's state after leaving it.
        main = open(MainActivity.class);
        click(main, R.id.rb_myself);
        // Waits for the Me tab's name to load, then settle() lets the tab finish before four_set
        // is clicked.
        waitFor(() -> ((TextView) main.findViewById(R.id.four_name)).getText().length() > 0);
        settle();
        click(main, R.id.four_set);
        return follow(main, SetActivity.class);
    }
}
