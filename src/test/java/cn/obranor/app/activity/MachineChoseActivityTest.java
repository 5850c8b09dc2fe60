/*
 * Covers MachineChoseActivity, which lists machine packages and opens each one in
 * MachineDYTActivity2. The setup signs in, stores the address count, opens the list and waits for
 * its three seeded packages. pick binds a row, checks the row's name, taps it and keeps the opened
 * detail screen in item, which the text helper reads from. The tests cover the detail screen and
 * the cart write, refusal when no quantity is set, filtering, and a pull refresh followed by
 * load-more that shows a new package exactly once.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.R;
import cn.obranor.app.activity.UserCenter.CartActivity;
import cn.obranor.app.db.ShopDB;
import cn.obranor.app.model.Cart;
import cn.obranor.app.testing.AppTest;
import cn.obranor.app.testing.PullPush;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pick a machine package from the list and buy it on its own screen. */
@RunWith(RobolectricTestRunner.class)
public class MachineChoseActivityTest extends AppTest {
    private MachineChoseActivity list;
    private RecyclerView rv;
    /**
     * This field is set only by pick, so text works only after pick has been called.
     */
    private MachineDYTActivity2 item;

    @Before
    public void openTheList() {
        signIn(MY_ID);
        app().getSharedPreferences("UserInfo", 0).edit()
                .putInt("addresscount", backend.state().where("addresses", "partner_id", 1002).size()).commit();
        list = open(MachineChoseActivity.class);
        rv = list.findViewById(R.id.mac_cho_recycler);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
    }

    /** Opens the package in row {@code i}, which must be {@code name}. */
    private void pick(int i, String name) {
        // A separate holder is bound instead of a laid-out child, so any position can be reached
        // without scrolling.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, i);
        View row = h.itemView;
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_product)).getText().toString());
        row.findViewById(R.id.machine_list_layout).performClick();
        item = follow(list, MachineDYTActivity2.class);
    }

    private String text(int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void thePickedPackageIsShownAndGoesIntoTheCart() {
        pick(1, "10台装 电签有押金");
        assertEquals("商品详情", text(R.id.all_header));
        assertEquals("10台装 电签有押金", text(R.id.tv_title));
        assertEquals("￥89.00/台", text(R.id.machine_price));
        assertEquals("团购价，包邮", text(R.id.meal_remark));
        click(item, R.id.machine_add);
        // One press of add gives one pack of 10 machines at 89.00 each: 10 × 89.00 = 890.00.
        assertEquals("(10台）", text(R.id.machine_sum));
        assertEquals("￥：890.00", text(R.id.machine_all));

        click(item, R.id.machine_buy);
        Intent next = shadowOf(item).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), next.getComponent().getClassName());
        List<Cart> cart = ShopDB.getInstance(item).loadCart();
        assertEquals(2, cart.get(0).getGid());
        // The number counts packs (1) and the combo counts machines per pack (10).
        assertEquals(1, cart.get(0).getNumber());
        assertEquals(10, cart.get(0).getCombo());
    }

    @Test
    public void buyingWithoutAQuantityAsksForOne() {
        pick(1, "10台装 电签有押金");
        click(item, R.id.machine_buy);
        assertEquals("请输入购买数量", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingFiltersNarrowsTheListToThePackagesNamedSo() {
        // Each filter narrows the previous result: the deposit filter cuts 3 rows to 2, and the
        // signature-type filter then leaves the single package picked below.
        click(list, R.id.rg_deposit_money);
        assertEquals(2, rv.getAdapter().getItemCount());
        click(list, R.id.rg_type_signature);
        assertEquals(1, rv.getAdapter().getItemCount());
        pick(0, "10台装 电签有押金");
        assertEquals("团购价，包邮", text(R.id.meal_remark));
    }

    @Test
    public void pullingShowsAPackageAddedMeanwhileAndPushingAddsNoCopies() {
        // Copies package 3 under goods id 99, so the backend holds a fourth package.
        JsonObject g = backend.state().first("goods", "goods_id", 3).deepCopy();
        g.addProperty("goods_id", 99);
        backend.state().add("goods", g);
        try {
            PullPush.pull(rv);
            waitFor(() -> rv.getAdapter().getItemCount() == 4);
            // The pulled adapter is kept so the wait below can tell when the push installs a new
            // one.
            RecyclerView.Adapter<?> pulled = rv.getAdapter();
            // Scrolling to the last row puts the list at its end, so the push then asks for more
            // rows.
            rv.scrollToPosition(3);
            PullPush.push(rv);
            waitFor(() -> rv.getAdapter() != pulled);
            // After loading more there are still four rows, so the added package is not listed
            // twice.
            assertEquals(4, rv.getAdapter().getItemCount());
        } finally {
            // Removing the copy in finally returns the goods list to its seed even when an
            // assertion fails.
            backend.state().remove("goods", g);
        }
    }
}
