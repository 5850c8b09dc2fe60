/*
 * Opens a machine's detail screen directly with possn and show extras, and checks the fields
 * against the backend machine record. It then shows that pull-to-refresh refills the summary.
 * Finally it names the merchant through the edit dialog and checks the masked phone on screen and
 * the full values stored in the backend.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;
import cn.obranor.app.testing.PullPush;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** View an activated machine and name its merchant. */
@RunWith(RobolectricTestRunner.class)
public class ClientDetailDYTActivityTest extends AppTest {

    private static String text(ClientDetailDYTActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void namingTheMerchantShowsItWithTheMaskedPhoneAndStoresIt() {
        signIn(MY_ID);
        ClientDetailDYTActivity detail = open(ClientDetailDYTActivity.class, new Intent(app(), ClientDetailDYTActivity.class)
                .putExtra("possn", "DQ2025010009").putExtra("show", "1"));
        // The fields come from an asynchronous load. A non-empty partner field marks the point
        // where they can be read.
        waitFor(() -> !text(detail, R.id.ad_partner).isEmpty());
        assertEquals("SN:DQ2025010009", text(detail, R.id.ad_sn));
        assertEquals("李明", text(detail, R.id.ad_partner));
        // The expected time is read from the backend record, not fixed here, so it matches
        // whatever act_time the seed holds.
        assertEquals(backend.state().first("machines", "sn", "DQ2025010009").get("act_time").getAsString(),
                text(detail, R.id.ad_time));

        ((TextView) detail.findViewById(R.id.ad_all)).setText("");
        PullPush.pull(detail.findViewById(R.id.ad_swipe));
        waitFor(() -> !text(detail, R.id.ad_all).isEmpty());

        click(detail, R.id.ad_edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.reg_edit_name)).setText("晨光文具");
        ((TextView) dialog.findViewById(R.id.reg_edit_tel)).setText("13912345678");
        dialog.findViewById(R.id.reg_submit).performClick();

        assertEquals("修改商户成功", waitForToast());
        assertEquals("晨光文具", text(detail, R.id.ad_name));
        // The screen masks the middle four digits, as in 139****5678, while the backend keeps all
        // eleven digits.
        assertEquals("139****5678", text(detail, R.id.ad_tel));
        JsonObject machine = backend.state().first("machines", "sn", "DQ2025010009");
        assertEquals("晨光文具", machine.get("client").getAsString());
        assertEquals("13912345678", machine.get("mobile").getAsString());
    }
}
