/*
 * Drives the payment history, payment result and payment QR code screens against the fake backend.
 * The history test adds five copies of an existing order to check paging: a pull reloads the first
 * page, and a push after scrolling to the end appends the rest. The result tests build the launch
 * intent either bare or through PayResultActivity.openActivity, then check where the return button
 * goes and what the paid screen shows. The QR test creates a DCIM folder under external storage
 * before saving, then expects exactly one non-empty file whose name starts with codeimg.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.R;
import cn.obranor.app.bean.BankBean;
import cn.obranor.app.bean.MerchantBean;
import cn.obranor.app.testing.AppTest;
import cn.obranor.app.testing.PullPush;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Payment history, payment result, payment QR code. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest extends AppTest {

    @Test
    public void paymentHistoryListsOrdersWithTheirState() {
        signIn(MY_ID);
        PayLogActivity log = open(PayLogActivity.class);
        RecyclerView list = log.findViewById(R.id.el_common_recyclerview);
        // Six rows come from the seeded paylogs. Row 2 is read through boundRow, so its texts come
        // from the adapter binding; the card appears as the bank name followed by its last four
        // digits.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        List<String> row = texts(boundRow(list, 2));
        assertEquals("中国建设银行(尾号9887)", row.get(0));
        assertEquals("1919.06", row.get(3));
        assertEquals("未支付", row.get(4));

        // five more orders make a second page: a pull reloads the first, a push at its end adds the next
        for (int i = 0; i < 5; i++) {
            // Each copy takes the first paylog of user 1002 and gets a fresh id from nextId, so it
            // is stored as a new order rather than overwriting one.
            JsonObject order = backend.state().where("paylogs", "uid", 1002).get(0).deepCopy();
            order.addProperty("id", backend.state().nextId("paylogs"));
            backend.state().add("paylogs", order);
        }
        View refresh = log.findViewById(R.id.el_common_refresh_layout);
        PullPush.pull(refresh);
        // There are now 6 + 5 = 11 orders, but a pull reloads only the first page, which holds 10.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The test scrolls to the last row before the push so that the load-more trigger sees the
        // end of the list; the push then adds the 11th order.
        list.scrollToPosition(9);
        PullPush.push(refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void unpaidResultOffersPayingAgain() {
        signIn(MY_ID);
        PayResultActivity result = open(PayResultActivity.class);
        click(result, R.id.btn_pay_result_return);
        // Opened without extras, the result screen acts as unpaid: its return button starts
        // NewPayActivity and finishes the result screen.
        assertEquals(NewPayActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void paidResultShowsAmountCardAndMerchant() {
        signIn(MY_ID);
        // The activity is built but not created; it only serves as the context whose started
        // intent is captured.
        PayLogActivity from = Robolectric.buildActivity(PayLogActivity.class).get();
        BankBean bank = new Gson().fromJson("{\"bankName\":\"招商银行\",\"accNo\":\"6225880211223344\"}", BankBean.class);
        MerchantBean merchant = new MerchantBean();
        merchant.setMerName("小李便利店");
        // The arguments are type "card", paid true, the merchant, the bank and the amount. The
        // intent this starts is replayed into a fresh PayResultActivity.
        PayResultActivity.openActivity(from, "card", true, merchant, bank, "528.47");
        Intent paid = shadowOf(from).getNextStartedActivity();
        PayResultActivity result = open(PayResultActivity.class, paid);
        assertEquals("528.47", ((TextView) result.findViewById(R.id.tv_pay_result_amount)).getText().toString());
        // The card number 6225880211223344 is shown after the bank name as its last four digits,
        // 3344.
        assertEquals("招商银行(尾号3344)", ((TextView) result.findViewById(R.id.tv_pay_result_bank)).getText().toString());
        assertEquals("小李便利店", ((TextView) result.findViewById(R.id.tv_pay_result_merchant)).getText().toString());
    }

    @Test
    public void payCodeShowsTheQrAndSavesItToTheAlbum() {
        signIn(MY_ID);
        PayCodeActivity code = open(PayCodeActivity.class);
        Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.pc_code)).getDrawable()).getBitmap();
        // The QR bitmap is 200 pixels wide.
        assertEquals(200, qr.getWidth());
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // mkdirs returns true only if it created the folder, so this also proves DCIM was absent
        // before the save.
        assertTrue(album.mkdirs());
        click(code, R.id.pc_btn);
        assertEquals("已保存到相册", waitForToast());
        // Only files whose names begin with codeimg count; exactly one must exist and it must hold
        // data.
        File[] saved = album.listFiles((dir, name) -> name.startsWith("codeimg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }
}
