package cn.obranor.hm.mvp.order.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obranor.app.testing.AppTest;
import cn.obranor.hm.R;
import cn.obranor.hm.mvp.order.OrderListActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J85: machine claim (机具申领) product list and its claim orders. */
@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest extends AppTest {

    @Test
    public void tabsListEachMachineTypesPackages() {
        ProductListActivity screen = open(ProductListActivity.class);
        View tabs = screen.findViewById(R.id.tab_layout);
        waitFor(() -> !texts(tabs).isEmpty());
        assertEquals(Arrays.asList("电签POS机", "激活码", "快捷额度"), texts(tabs));
        View pager = screen.findViewById(R.id.view_pager);
        waitFor(() -> texts(pager).contains("电签POS机 50台装"));
        assertEquals(Arrays.asList("电签POS机 单台装", "99.00", "电签POS机 10台装", "890.00", "电签POS机 50台装", "3,950.00"),
                texts(pager));

        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(1).performClick();
        waitFor(() -> texts(pager).contains("激活码 50个装"));
        List<String> shown = texts(pager);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("激活码 10个装", "50.00", "激活码 50个装", "200.00")));
    }

    @Test
    public void claimOrdersButtonOpensAnEmptyOrderListForTheModulesAnonymousUser() {
        ProductListActivity screen = open(ProductListActivity.class);
        withText(screen.getWindow().getDecorView(), "申领订单").performClick();
        OrderListActivity orders = follow(screen, OrderListActivity.class);
        assertEquals("申领订单", orders.getTitle().toString());
        waitFor(() -> texts(orders.getWindow().getDecorView()).contains("暂无数据"));
    }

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
