/*
 * Walks home → POS clients → code merchants. It checks the merchant list, a merchant's detail
 * screen with its trade list, and renaming a merchant through the note dialog. openCodeMerchants
 * grants permissions, follows the two clicks and waits until the merchant list has child views.
 * Reloads are detected by adapter identity: a pull counts as done when a new adapter instance
 * replaces the old one. The rename is checked on screen and on the backend's codes record with id
 * 6.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;
import cn.obranor.app.testing.PullPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My code merchants, a merchant's card and trades, and its note name. */
@RunWith(RobolectricTestRunner.class)
public class ClientDYFActivityTest extends AppTest {

    /**
     * Reads a TextView's text under v. It throws ClassCastException if the id is not a TextView,
     * and NullPointerException if the id is absent.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private ClientDYFActivity openCodeMerchants() {
        signIn(MY_ID);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.main_btn8);
        ClientDYTActivity pos = follow(main, ClientDYTActivity.class);
        click(pos, R.id.user_dyf);
        ClientDYFActivity codes = follow(pos, ClientDYFActivity.class);
        RecyclerView merchants = codes.findViewById(R.id.user_recycler);
        // The wait is for laid-out child views, not just an adapter, so getChildAt(0) in the test
        // returns a real row.
        waitFor(() -> merchants.getChildCount() > 0);
        return codes;
    }

    @Test
    public void merchantCardShowsItsTradesAndTakesANoteName() {
        ClientDYFActivity codes = openCodeMerchants();
        RecyclerView merchants = codes.findViewById(R.id.user_recycler);
        assertEquals("我的客户", text(codes.getWindow().getDecorView(), R.id.all_header));
        // The counts open with an ASCII ( and close with a full-width ）, so these labels must
        // match that exact mix.
        assertEquals("已激活(3）", text(codes.getWindow().getDecorView(), R.id.user_register));
        assertEquals("未激活(2）", text(codes.getWindow().getDecorView(), R.id.user_unregistered));
        View first = merchants.getChildAt(0);
        assertEquals("如意服饰", text(first, R.id.user_name));
        first.findViewById(R.id.user_layout).performClick();
        // idle lets the click's pending work run, so the started detail activity is recorded
        // before follow looks for it.
        idle();

        ClientDetailDYFActivity detail = follow(codes, ClientDetailDYFActivity.class);
        RecyclerView trades = detail.findViewById(R.id.user_recycler);
        // The detail fields load asynchronously. They are read only once the name is filled and
        // the trade list has an adapter.
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.user_name).length() > 0 && trades.getAdapter() != null);
        assertEquals("商户详情", text(detail.getWindow().getDecorView(), R.id.all_header));
        assertEquals("联系方式：137****0786", text(detail.getWindow().getDecorView(), R.id.user_tel));
        assertEquals("已激活", text(detail.getWindow().getDecorView(), R.id.user_state));
        assertEquals("7", text(detail.getWindow().getDecorView(), R.id.user_count));
        assertEquals(5, trades.getAdapter().getItemCount());
        // The first adapter is kept so the pull can be detected by its replacement. Five rows both
        // before and after means the reload returns a page of the same size.
        RecyclerView.Adapter<?> firstPage = trades.getAdapter();
        PullPush.pull(trades);
        waitFor(() -> trades.getAdapter() != firstPage);
        assertEquals(5, trades.getAdapter().getItemCount());

        click(detail, R.id.user_edit);
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.reg_edit_name)).setText("如意服饰旗舰店");
        note.findViewById(R.id.reg_submit).performClick();
        assertEquals("设置成功", waitForToast());
        assertEquals("如意服饰旗舰店", text(detail.getWindow().getDecorView(), R.id.user_name));
        // The new name must also reach codes record 6, the record this test expects behind the
        // first row, so the submit has to hit the backend, not only the label.
        assertEquals("如意服饰旗舰店", backend.state().byId("codes", 6).get("merchant_name").getAsString());
    }

    @Test
    public void pullingReloadsTheMerchants() {
        RecyclerView merchants = openCodeMerchants().findViewById(R.id.user_recycler);
        RecyclerView.Adapter<?> before = merchants.getAdapter();
        PullPush.pull(merchants);
        waitFor(() -> merchants.getAdapter() != before && merchants.getChildCount() > 0);
        // After reload the list holds three merchants, the same number the activated tab label
        // shows in the other test.
        assertEquals(3, merchants.getAdapter().getItemCount());
    }
}
