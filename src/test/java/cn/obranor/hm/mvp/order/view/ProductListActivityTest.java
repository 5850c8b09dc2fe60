/*
 * Robolectric tests for the product list screen. The first checks the tab titles and each tab's
 * page of packages with formatted prices, and switches tabs by clicking the tab view itself. The
 * second opens the claim orders screen from a text button and checks the newest order. The h2000dp
 * qualifier gives a very tall screen, so the rows of each list are laid out and can be read. list,
 * withType and withText search the view tree depth-first.
 */
package cn.obranor.hm.mvp.order.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.obranor.app.testing.AppTest;
import cn.obranor.hm.R;
import cn.obranor.hm.mvp.order.OrderListActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Machine claim (机具申领) product list and its claim orders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProductListActivityTest extends AppTest {

    @Test
    public void tabsListEachMachineTypesPackages() {
        ProductListActivity screen = open(ProductListActivity.class);
        View tabs = screen.findViewById(R.id.tab_layout);
        waitFor(() -> !texts(tabs).isEmpty());
        assertEquals(Arrays.asList("电签POS机", "激活码", "快捷额度"), texts(tabs));
        ViewPager pager = screen.findViewById(R.id.view_pager);
        waitFor(() -> texts(pager).contains("电签POS机 50台装 出票有押金"));
        // Prices are shown with two decimals and a thousands separator, so 3950 appears as
        // 3,950.00.
        assertEquals(Arrays.asList("电签POS机 单台装 电签无押金", "价格/元", "99.00", "电签POS机 10台装 电签有押金", "价格/元", "890.00",
                "电签POS机 50台装 出票有押金", "价格/元", "3,950.00"),
                texts(list(pager, 0)));

        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(1).performClick();
        // The tab strip's first child holds the tab views, so child 1 is the second tab. After the
        // click the pager must be on page 1.
        idle();
        assertEquals(1, pager.getCurrentItem());
        // The second page's list loads separately, so the test waits for its text before reading
        // it.
        waitFor(() -> texts(pager).contains("激活码 50个装"));
        assertEquals(Arrays.asList("激活码 10个装", "价格/元", "50.00", "激活码 50个装", "价格/元", "200.00"), texts(list(pager, 1)));
    }

    @Test
    public void claimOrdersButtonOpensMyOrders() {
        signIn(MY_ID);
        ProductListActivity screen = open(ProductListActivity.class);
        // The button is found by its visible text rather than by an id.
        withText(screen.getWindow().getDecorView(), "申领订单").performClick();
        OrderListActivity orders = follow(screen, OrderListActivity.class);
        assertEquals("申领订单", orders.getTitle().toString());
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The count of four and which row comes first depend on the signed-in account's orders and
        // on the list's sort order.
        assertEquals(4, list.getAdapter().getItemCount());
        // Child 0 is the topmost laid-out row, because nothing has been scrolled.
        List<String> newest = texts(list.getChildAt(0));
        assertTrue(newest.contains("OD202506150001"));
        assertTrue(newest.contains("电签POS机 10台装"));
        assertTrue(newest.contains("890.00"));
    }

    /** The list of the pager's page at {@code index} (pages are added in order as they are made). */
    private static RecyclerView list(ViewPager pager, int index) {
        // This relies on the pager's children being in page order. When a page holds no
        // RecyclerView, withType gives null and the cast passes that null through.
        return (RecyclerView) withType(pager.getChildAt(index), RecyclerView.class);
    }

    /**
     * Returns the first view that is an instance of type, checking v itself first and then its
     * children depth-first in child order, or null if none matches.
     */
    private static View withType(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withType(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Works like withType, but matches a TextView whose whole text equals text exactly; a partial
     * match does not count.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
