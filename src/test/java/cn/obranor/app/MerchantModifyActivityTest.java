/*
 * Robolectric tests for the merchant settlement form: each signs in a partner, reaches the form
 * either from the home screen's menu or by opening it directly, types into its fields and submits.
 * The outcome is checked three ways: the toast text, whether the screen is finishing, and the
 * merchant record stored in the backend's state.
 */
package cn.obranor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import cn.obranor.app.testing.AppTest;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Change the merchant's settlement account. */
@RunWith(RobolectricTestRunner.class)
public class MerchantModifyActivityTest extends AppTest {

    /**
     * Grants the three permissions that signed-in screens request, so no permission prompt gets
     * between the clicks. It then taps the tab and the menu entry. The form is only started by
     * this, so callers must still wait for the next screen and follow into it.
     */
    private MainActivity meTab(String partner) {
        signIn(partner);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_myself);
        click(main, R.id.tv_menu_modify_merchant);
        return main;
    }

    @Test
    public void newAccountIsSavedForTheMerchant() {
        MainActivity main = meTab(MY_ID);
        waitForNextScreen(main);
        MerchantModifyActivity m = follow(main, MerchantModifyActivity.class);
        // The form arrives filled with the stored account and branch code, so the typing below
        // replaces values rather than filling blanks.
        assertEquals("6222020200112233", ((TextView) m.findViewById(R.id.tv_merchant_clear_account)).getText().toString());
        assertEquals("102581000013", ((TextView) m.findViewById(R.id.tv_merchant_lian)).getText().toString());
        type(m, R.id.tv_merchant_clear_account, "6217000010001234567");
        type(m, R.id.tv_merchant_lian, "105581000014");
        click(m, R.id.btn_merchant_submit);
        assertEquals("修改成功", waitForToast());
        assertTrue(m.isFinishing());
        // The merchant row is looked up by uid 1002, the numeric id of the signed-in partner.
        JsonObject saved = backend.state().first("merchants", "uid", 1002);
        assertEquals("6217000010001234567", saved.get("accountNo").getAsString());
        // The bank name is not typed anywhere; it is stored as derived from the new branch code
        // 105581000014.
        assertEquals("中国建设银行", saved.get("openBank").getAsString());
    }

    @Test
    public void aFormOpenedForAResultLeavesNoSpinnerOnSubmit() {
        signIn(MY_ID);
        // Opened on its own rather than from the menu, so no prefilled values exist and all four
        // fields are typed.
        MerchantModifyActivity m = open(MerchantModifyActivity.class);
        type(m, R.id.tv_merchant_clear_name, "张三");
        type(m, R.id.tv_merchant_clear_account, "6217000010001234567");
        type(m, R.id.tv_merchant_clear_phone, PHONE);
        type(m, R.id.tv_merchant_lian, "105581000014");
        click(m, R.id.btn_merchant_submit);
        // After submit from this entry point, no progress dialog may be left behind.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emptyBranchCodeAsksForIt() {
        MainActivity main = meTab(MY_ID);
        waitForNextScreen(main);
        MerchantModifyActivity m = follow(main, MerchantModifyActivity.class);
        // Clearing the branch code must stop the submit before any request: the toast asks for it
        // and the form stays open.
        type(m, R.id.tv_merchant_lian, "");
        click(m, R.id.btn_merchant_submit);
        assertEquals("请输入联行号", waitForToast());
        assertFalse(m.isFinishing());
    }

    @Test
    public void partnerWithoutMerchantSeesTheServersMessage() {
        // Partner 1004 has no merchant, so opening the menu entry shows the server's refusal as a
        // toast and no form is followed.
        meTab("1004");
        assertEquals("请先注册商户", waitForToast());
    }
}
