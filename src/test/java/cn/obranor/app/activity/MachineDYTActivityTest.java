/*
 * Covers MachineDYTActivity opened with header, fun and back extras; the setup waits until the
 * first package button shows its name, which marks the packages as loaded. Picking a package and a
 * quantity must write one ShopDB cart row at the per-machine price and open CartActivity with back
 * set to "DYT". The title bar must show the header and open ExchangeActivity with fun "exchange".
 * Buying must be refused without a quantity, without a package, and on the code tab without a
 * chosen code.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.obranor.app.R;
import cn.obranor.app.activity.UserCenter.CartActivity;
import cn.obranor.app.db.ShopDB;
import cn.obranor.app.model.Cart;
import cn.obranor.app.testing.AppTest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Claim / buy machines: pick a package and a quantity, the cart is written and the order screen opens. */
@RunWith(RobolectricTestRunner.class)
public class MachineDYTActivityTest extends AppTest {
    private MachineDYTActivity shop;

    @Before
    public void openFromHome() {
        signIn(MY_ID);
        // the home screen keeps the partner's address count here
        app().getSharedPreferences("UserInfo", 0).edit()
                .putInt("addresscount", backend.state().where("addresses", "partner_id", 1002).size()).commit();
        shop = open(MachineDYTActivity.class, new Intent(app(), MachineDYTActivity.class)
                .putExtra("header", "机具领用").putExtra("fun", "dyt").putExtra("back", "index"));
        waitFor(() -> text(shop, R.id.machine_btn1).equals("单台装 电签无押金"));
    }

    /**
     * The activity is a parameter because the last test also reads from MachineDYFActivity.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pickingAPackageAndQuantityFillsTheCartAndOpensTheOrder() {
        assertEquals("10台装 电签有押金", text(shop, R.id.machine_btn2));
        click(shop, R.id.machine_btn2);
        // Picking the package alone fills one pack: 10 machines and 10 × 89.00 = 890.00. Add then
        // doubles this to 20 machines and 1780.00.
        assertEquals("(10台）", text(shop, R.id.machine_sum));
        assertEquals("￥：890.00", text(shop, R.id.machine_all));
        click(shop, R.id.machine_add);
        assertEquals("(20台）", text(shop, R.id.machine_sum));
        assertEquals("￥：1780.00", text(shop, R.id.machine_all));

        click(shop, R.id.machine_buy);
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("DYT", next.getStringExtra("back"));
        List<Cart> cart = ShopDB.getInstance(shop).loadCart();
        assertEquals(1, cart.size());
        assertEquals(2, cart.get(0).getGid());
        assertEquals(2, cart.get(0).getNumber());
        assertEquals(10, cart.get(0).getCombo());
        // The stored price is per machine, 89.0, and not the pack or order total. As a float it is
        // compared within 0.001.
        assertEquals(89.0f, cart.get(0).getPrice(), 0.001);
    }

    @Test
    public void titleBarNamesTheScreenAndOpensTheExchange() {
        assertEquals("机具领用", text(shop, R.id.all_header));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.tv_exchange).getVisibility());
        click(shop, R.id.tv_exchange);
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(ExchangeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("exchange", next.getStringExtra("fun"));
    }

    @Test
    public void buyingWithoutQuantityOrPackageIsRefusedOnEveryTab() {
        // The checks run in this order because, with no quantity, the quantity message shows
        // first. The missing-package message appears only once a quantity is typed.
        click(shop, R.id.machine_buy);
        assertEquals("请输入购买数量", ShadowToast.getTextOfLatestToast());
        type(shop, R.id.machine_edit, "1");
        click(shop, R.id.machine_buy);
        assertEquals("请选择机具", ShadowToast.getTextOfLatestToast());

        // The code tab opens MachineDYFActivity, whose first button shows a 10-code pack. With a
        // quantity typed but no pack chosen, it asks for an activation code.
        click(shop, R.id.machine_dyf);
        MachineDYFActivity codes = follow(shop, MachineDYFActivity.class);
        waitFor(() -> text(codes, R.id.machine_btn1).equals("10个装"));
        type(codes, R.id.machine_edit, "1");
        click(codes, R.id.machine_buy);
        assertEquals("请选择激活码", ShadowToast.getTextOfLatestToast());
    }
}
