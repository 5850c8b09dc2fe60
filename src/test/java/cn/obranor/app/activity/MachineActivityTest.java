/*
 * Drives MachineActivity once its packages have loaded. Picking the second package and pressing
 * add fills the totals, and buying writes a single ShopDB cart row and opens CartActivity. Buying
 * with no quantity is refused with a toast. The setup stores the partner's address count before
 * opening the screen, and it treats the first package button showing its name as the sign that
 * loading has finished.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** The older machine purchase screen. */
@RunWith(RobolectricTestRunner.class)
public class MachineActivityTest extends AppTest {
    private MachineActivity shop;

    @Before
    public void openWithAnAddressOnFile() {
        signIn(MY_ID);
        app().getSharedPreferences("UserInfo", 0).edit()
                .putInt("addresscount", backend.state().where("addresses", "partner_id", 1002).size()).commit();
        shop = open(MachineActivity.class, new Intent(app(), MachineActivity.class)
                .putExtra("header", "机具领用").putExtra("fun", ""));
        waitFor(() -> text(R.id.machine_btn1).equals("单台装 电签无押金"));
    }

    private String text(int id) {
        return ((TextView) shop.findViewById(id)).getText().toString();
    }

    @Test
    public void thePickedPackageGoesIntoTheCartAndTheOrderOpens() {
        click(shop, R.id.machine_btn2);
        click(shop, R.id.machine_add);
        // Picking the 10-machine package gives one pack and add makes two: 2 × 10 = 20 machines,
        // and 20 × 89.00 = 1780.00.
        assertEquals("(20台）", text(R.id.machine_sum));
        assertEquals("￥：1780.00", text(R.id.machine_all));

        click(shop, R.id.machine_buy);
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), next.getComponent().getClassName());
        List<Cart> cart = ShopDB.getInstance(shop).loadCart();
        assertEquals(1, cart.size());
        // The cart row holds goods id 2, two packs as the number and 10 machines per pack as the
        // combo.
        assertEquals(2, cart.get(0).getGid());
        assertEquals(2, cart.get(0).getNumber());
        assertEquals(10, cart.get(0).getCombo());
    }

    @Test
    public void buyingWithoutAQuantityAsksForOne() {
        click(shop, R.id.machine_buy);
        assertEquals("请输入购买数量", ShadowToast.getTextOfLatestToast());
    }
}
