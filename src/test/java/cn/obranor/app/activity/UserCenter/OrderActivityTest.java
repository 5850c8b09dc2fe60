/*
 * Opens OrderActivity directly with a header and an empty fun extra, waits for MY_ID's orders to
 * load, then taps the first row's view button to reach OrderDetailActivity. The detail screen is
 * checked field by field against the first seeded order, and its copy button is checked by reading
 * the system clipboard.
 */
package cn.obranor.app.activity.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** See order history and an order's detail, and copy its number. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest extends AppTest {

    @Test
    public void historyListsMyOrdersAndTheDetailCopiesTheNumber() {
        signIn(MY_ID);
        // Permissions are granted by name on the application before the activity starts.
        shadowOf((android.app.Application) app()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CALL_PHONE");
        Intent intent = new Intent(app(), OrderActivity.class);
        intent.putExtra("header", "历史订单");
        intent.putExtra("fun", "");
        OrderActivity orders = open(OrderActivity.class, intent);
        assertEquals("历史订单", text(orders, R.id.all_header));
        ListView list = orders.findViewById(R.id.order_list);
        // The expected row count comes from the backend's orders for partner 1002, so the wait
        // follows the seed data rather than a fixed number.
        int mine = backend.state().where("orders", "partner_id", 1002).size();
        waitFor(() -> list.getAdapter().getCount() == mine + 1); // the rows and the "load more" footer
        // getView with a null convertView inflates and binds a fresh row, so the first order can
        // be read even if the ListView has not laid it out.
        View first = list.getAdapter().getView(0, null, list);
        // The first text in the row is the labelled order number.
        assertEquals("订单号：OD202506150001", texts(first).get(0));
        first.findViewById(R.id.order_view).performClick();

        OrderDetailActivity detail = follow(orders, OrderDetailActivity.class);
        waitFor(() -> !text(detail, R.id.detail_sn).isEmpty());
        assertEquals("OD202506150001", text(detail, R.id.detail_sn));
        assertEquals("订单详情", text(detail, R.id.all_header));
        assertEquals("收货人：李明", text(detail, R.id.detail_man));
        assertEquals("SF1000000000", text(detail, R.id.detail_msg));
        assertEquals("共10件商品 合计：￥890.00", text(detail, R.id.detail_txt));
        click(detail, R.id.detail_copy);
        assertEquals("已复制订单号", waitForToast());
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds only the bare order number, without the label shown on the list row.
        assertEquals("OD202506150001", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
