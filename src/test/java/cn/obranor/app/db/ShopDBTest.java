/*
 * Uses the ShopDB singleton on the Robolectric application to save, load, update and delete one
 * cart row, and separately checks that NoDataLayout inflates exactly one child.
 */
package cn.obranor.app.db;

import static org.junit.Assert.assertEquals;

import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.Cart;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local cart database keeps, updates and clears the goods put in the cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopDBTest {

    @Test
    public void cartRowsAreSavedUpdatedAndCleared() {
        ShopDB db = ShopDB.getInstance(RuntimeEnvironment.getApplication());
        // The cart is emptied first, so the count of 1 below holds whatever the database already
        // contained.
        db.deleteCart();
        Cart cart = new Cart();
        cart.setGid(7);
        cart.setName("POS");
        cart.setImage("goods/7.png");
        cart.setCombo(2);
        cart.setNumber(3);
        cart.setPrice(99.5f);
        db.saveCategory(cart);

        List<Cart> rows = db.loadCart();
        assertEquals(1, rows.size());
        Cart row = rows.get(0);
        assertEquals("POS", row.getName());
        assertEquals(7, row.getGid());
        assertEquals(3, row.getNumber());

        // The row read back is changed and written with updateCart, then reloaded to confirm the
        // new number 5.
        row.setNumber(5);
        db.updateCart(row);
        assertEquals(5, db.loadCart().get(0).getNumber());

        db.deleteCart();
        assertEquals(0, db.loadCart().size());
    }

    @Test
    public void emptyListViewInflatesItsLayout() {
        // A null AttributeSet is enough to build the layout from code.
        NoDataLayout layout = new NoDataLayout(RuntimeEnvironment.getApplication(), null);
        assertEquals(1, layout.getChildCount());
    }
}
