/*
 * Registers partner 1004 as a merchant, starting from the me tab of MainActivity. The full-form
 * test types every field, picks an area through the three-level picker and an account type from a
 * list dialog, then submits. It checks the success toast, that the screen is finishing and the
 * merchant record stored in the backend. The second test submits without a name and expects the
 * name prompt while the screen stays open.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Register as a merchant. */
@RunWith(RobolectricTestRunner.class)
public class MerchantSignupActivityTest extends AppTest {

    private MerchantSignupActivity openFromMeTab() {
        signIn("1004");
        // Camera, storage and phone permissions are granted before MainActivity opens, so the flow
        // runs with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_myself);
        click(main, R.id.tv_menu_merchant);
        return follow(main, MerchantSignupActivity.class);
    }

    /** Picks the first province, city and district in the area picker and confirms. */
    private static void pickFirstArea(MerchantSignupActivity s) {
        click(s, R.id.tv_merchant_area);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.listview);
        // The area list loads asynchronously, so tapping starts only once it has items.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int level = 0; level < 3; level++) {
            // The picker reuses one list for each level, so three taps on position 0 go from
            // province to city to district; the caller's assertion shows the result for the seed.
            list.performItemClick(null, 0, 0);
        }
        picker.findViewById(R.id.sure).performClick();
        idle();
    }

    @Test
    public void filledFormRegistersTheMerchant() {
        MerchantSignupActivity s = openFromMeTab();
        type(s, R.id.tv_merchant_name, "芳芳服饰");
        pickFirstArea(s);
        assertEquals("广东省广州市天河区", ((TextView) s.findViewById(R.id.tv_merchant_area)).getText().toString());
        type(s, R.id.tv_merchant_address, "体育西路1号");
        type(s, R.id.tv_merchant_realname, "刘芳");
        type(s, R.id.tv_merchant_id_num, "440106199001011003");
        type(s, R.id.tv_merchant_phone, "13800000003");
        type(s, R.id.tv_merchant_clear_name, "刘芳");
        type(s, R.id.tv_merchant_clear_account, "6222020200445566");
        type(s, R.id.tv_merchant_clear_phone, "13800000003");
        type(s, R.id.tv_merchant_lian, "102581000013");
        click(s, R.id.tv_merchant_account_type);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        click(s, R.id.btn_merchant_submit);
        assertEquals("操作成功", waitForToast());
        assertTrue(s.isFinishing());
        // The record is found by uid 1004, the partner signed in by openFromMeTab.
        JsonObject m = backend.state().first("merchants", "uid", 1004);
        assertEquals("芳芳服饰", m.get("merName").getAsString());
        assertEquals("6222020200445566", m.get("accountNo").getAsString());
        assertEquals(2, m.get("settleAccType").getAsInt());
        // uploadStatus is held as a string, so it is compared with "1" and not with a number.
        assertEquals("1", m.get("uploadStatus").getAsString());
    }

    @Test
    public void noMerchantNameAsksForIt() {
        MerchantSignupActivity s = openFromMeTab();
        type(s, R.id.tv_merchant_address, "体育西路1号");
        click(s, R.id.btn_merchant_submit);
        assertEquals("请输入商户名称", waitForToast());
        // A missing name stops the submit, so the screen is not finishing.
        assertFalse(s.isFinishing());
    }
}
