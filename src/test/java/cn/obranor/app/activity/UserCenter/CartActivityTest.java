/*
 * Orders one 10-unit POS package as the signed-in partner and pays for it, either from the balance
 * with the pay password or through AlipayActivity. openCart clears the local ShopDB cart, saves
 * one Cart line and opens CartActivity with the extras the purchase screen sends, then waits until
 * the balance line and the contact name have loaded. Results are checked on screen, in the
 * backend's orders and balance, and in the emptied local cart.
 */
package cn.obranor.app.activity.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.obranor.app.R;
import cn.obranor.app.activity.AlipayActivity;
import cn.obranor.app.db.ShopDB;
import cn.obranor.app.model.Cart;
import cn.obranor.app.testing.AppTest;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Confirm the order and pay, from the balance or through Alipay. */
@RunWith(RobolectricTestRunner.class)
public class CartActivityTest extends AppTest {

    @Before
    public void login() {
        signIn(MY_ID);
        shadowOf((android.app.Application) app()).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CALL_PHONE");
    }

    /** Fills the cart with one 10-unit package and opens the order screen, as the POS purchase screen does. */
    private CartActivity openCart() {
        // Emptying the cart first means only this line is ordered, whatever earlier tests left in
        // ShopDB.
        ShopDB db = ShopDB.getInstance(app());
        db.deleteCart();
        Cart cart = new Cart();
        cart.setGid(2);
        cart.setName("电签POS机 10台装");
        cart.setImage("http://api.shop.example/static/goods/pos10.png");
        cart.setPrice(89f);
        // Combo 10 with number 1 shows as 10件, and the price of 89 for the package gives
        // 合计：890.00元.
        cart.setCombo(10);
        cart.setNumber(1);
        db.saveCategory(cart);
        Intent intent = new Intent(app(), CartActivity.class);
        intent.putExtra("header", "确认订单");
        intent.putExtra("fun", "");
        intent.putExtra("back", "DYT");
        CartActivity a = open(CartActivity.class, intent);
        // Waits for both the balance line starting with 余额 and a non-empty contact name, so the
        // assertions see loaded values.
        waitFor(() -> text(a, R.id.tv_gr_balance).startsWith("余额") && !text(a, R.id.cart_name).isEmpty());
        return a;
    }

    @Test
    public void balancePayWithThePayPasswordPaysTheOrder() {
        CartActivity a = openCart();
        assertEquals("确认订单", text(a, R.id.all_header));
        assertEquals("10件", text(a, R.id.cart_num));
        assertEquals("合计：890.00元", text(a, R.id.cart_sum));
        assertEquals("余额:4150.50", text(a, R.id.tv_gr_balance));
        assertEquals("李明", text(a, R.id.cart_name));
        // Tapping ll_gr selects balance payment; the Alipay test, which skips this tap, ends up in
        // AlipayActivity instead.
        click(a, R.id.ll_gr);
        click(a, R.id.cart_btn);
        // The wait checks for a dialog holding dialog_pass0. Tapping that cell brings up the
        // keypad as the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pass0) != null);
        Dialog pass = ShadowDialog.getLatestDialog();
        pass.findViewById(R.id.dialog_pass0).performClick();
        Dialog keyboard = ShadowDialog.getLatestDialog();
        for (char c : PAY_PASSWORD.toCharArray()) {
            keyboard.findViewById(KEYS[c - '0']).performClick();
        }
        assertEquals("支付成功", waitForToast());
        assertTrue(a.isFinishing());
        // Status 2 with payment 余额 marks the order as paid from the balance; the backend's
        // personal balance and the emptied local cart are checked too.
        JsonObject order = lastOrder();
        assertEquals(2, order.get("status").getAsInt());
        assertEquals("余额", order.get("payment").getAsString());
        assertEquals(1460.5, backend.state().partnerById(MY_ID).getAsJsonObject("balance").get("personal").getAsDouble(), 0.001);
        assertTrue(ShopDB.getInstance(app()).loadCart().isEmpty());
    }

    @Test
    public void alipayOpensThePaymentWhichStaysUnpaid() {
        CartActivity a = openCart();
        click(a, R.id.cart_btn);
        // Waits for a started activity, which must be AlipayActivity carrying a url that contains
        // out_trade_no.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        AlipayActivity pay = follow(a, AlipayActivity.class);
        assertTrue(pay.getIntent().getStringExtra("url").contains("out_trade_no"));
        TextView result = pay.findViewById(R.id.tv_alipay_result);
        // Polls until the result leaves 正在支付…; here it ends as 支付未完成, and the order stays at
        // status 0.
        waitFor(() -> !result.getText().toString().equals("正在支付…"));
        assertTrue(result.getText().toString().startsWith("支付未完成"));
        JsonObject order = lastOrder();
        assertEquals(0, order.get("status").getAsInt());
        // The url carries the new order's ordersn, which ties this payment to that order.
        assertTrue(pay.getIntent().getStringExtra("url").contains(order.get("ordersn").getAsString()));
    }

    /**
     * Keypad ids indexed by digit, so KEYS[c - '0'] picks the key for character c.
     */
    private static final int[] KEYS = {R.id.key_zero, R.id.key_one, R.id.key_two, R.id.key_three, R.id.key_four,
            R.id.key_five, R.id.key_six, R.id.key_seven, R.id.key_eight, R.id.key_nine};

    /**
     * Takes the last of partner 1002's orders as the one just placed; with no orders, get(-1)
     * throws IndexOutOfBoundsException.
     */
    private static JsonObject lastOrder() {
        List<JsonObject> mine = backend.state().where("orders", "partner_id", 1002);
        return mine.get(mine.size() - 1);
    }

    /**
     * Reads a view's text; an id that is not a TextView throws ClassCastException.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
