/*
 * Exercises the delivery address screens against the test backend: listing, adding through the
 * three-level area picker, moving the default mark and deleting. openList starts AddressActivity
 * with the extras the order screen passes and waits until the list holds exactly as many rows as
 * the backend has for that partner, so each test starts from a loaded list. row builds a fresh row
 * view from the adapter, so assertions read what the adapter binds. Permissions are granted before
 * every test.
 */
package cn.obranor.app.activity.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Manage delivery addresses (list, add with the area picker, set default, delete). */
@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest extends AppTest {

    @Before
    public void grant() {
        // The app is cast to Application because shadowOf needs that type to reach
        // grantPermissions.
        shadowOf((android.app.Application) app()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CALL_PHONE");
    }

    /** Opens the list as the order screen's 'cart_modify' does. */
    private AddressActivity openList(String partner) {
        // Counted before opening, so the wait below ends only when every backend row is listed. A
        // partner with no addresses waits for an adapter with zero rows.
        int rows = backend.state().where("addresses", "partner_id", Integer.parseInt(partner)).size();
        Intent intent = new Intent(app(), AddressActivity.class);
        intent.putExtra("header", "收货地址");
        intent.putExtra("fun", "");
        intent.putExtra("back", "close");
        AddressActivity a = open(AddressActivity.class, intent);
        ListView list = a.findViewById(R.id.address_list);
        // The null check is needed because the list has no adapter until the data is bound.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return a;
    }

    @Test
    public void addingAnAddressWithTheAreaPickerListsIt() {
        signIn(MY_ID);
        AddressActivity list = openList(MY_ID);
        assertEquals("收货地址", ((TextView) list.findViewById(R.id.all_header)).getText().toString());
        click(list, R.id.address_btn);
        AddAddressActivity add = follow(list, AddAddressActivity.class);
        assertEquals("编辑地址", ((TextView) add.findViewById(R.id.all_header)).getText().toString());
        type(add, R.id.add_name, "赵六");
        type(add, R.id.add_tel, "13700000009");
        type(add, R.id.add_add, "中山五路1号");
        click(add, R.id.add_area);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView areas = picker.findViewById(R.id.listview);
        // Each tap moves the picker one level down, so position 0, position 0, then position 1
        // chooses province, city and district in turn. The area field joins the three names.
        waitFor(() -> areas.getAdapter() != null && areas.getAdapter().getCount() > 0);
        areas.performItemClick(null, 0, 0); // 广东省
        areas.performItemClick(null, 0, 0); // 广州市
        areas.performItemClick(null, 1, 0); // 越秀区
        picker.findViewById(R.id.sure).performClick();
        assertEquals("广东省广州市越秀区", ((TextView) add.findViewById(R.id.add_area)).getText().toString());
        click(add, R.id.add_btn);
        // the screen waits half a second after the reply before it confirms
        waitFor(() -> {
            // Advances the main looper 100 ms per poll, so the delayed toast is reached without a
            // real wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowToast.getTextOfLatestToast() != null;
        });
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The saved row is found by contact name; its area and mobile must match what was picked
        // and typed.
        JsonObject saved = backend.state().first("addresses", "contact", "赵六");
        assertEquals("广东省广州市越秀区", saved.get("area").getAsString());
        assertEquals("13700000009", saved.get("mobile").getAsString());

        // Saving returns to a fresh address list. With this partner's three earlier rows, the new
        // one is the fourth, at position 3.
        AddressActivity again = follow(add, AddressActivity.class);
        ListView rows = again.findViewById(R.id.address_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
        assertEquals("赵六 13700000009", texts(row(rows, 3)).get(0));
    }

    @Test
    public void settingAnotherDefaultMovesTheMark() {
        signIn(MY_ID);
        AddressActivity a = openList(MY_ID);
        ListView list = a.findViewById(R.id.address_list);
        // Tapping row 1's default button makes address 2 the default and clears address 1; the
        // row, bound again, reads 已设为默认.
        row(list, 1).findViewById(R.id.address_default).performClick();
        assertEquals("更新默认地址成功", waitForToast());
        assertEquals(1, backend.state().byId("addresses", 2).get("isdefault").getAsInt());
        assertEquals(0, backend.state().byId("addresses", 1).get("isdefault").getAsInt());
        assertEquals("已设为默认", ((TextView) row(list, 1).findViewById(R.id.address_default)).getText().toString());
    }

    @Test
    public void deletingTheLastAddressOpensTheAddForm() {
        // Partner 1003 has a single address. Deleting it empties the backend list, and the screen
        // opens the add form with isdefault "1" and the default switch hidden.
        signIn("1003");
        AddressActivity a = openList("1003");
        row(a.findViewById(R.id.address_list), 0).findViewById(R.id.address_del).performClick();
        assertEquals("删除地址成功", waitForToast());
        assertTrue(backend.state().where("addresses", "partner_id", 1003).isEmpty());
        AddAddressActivity add = follow(a, AddAddressActivity.class);
        assertEquals("1", add.getIntent().getStringExtra("isdefault"));
        assertEquals(View.GONE, add.findViewById(R.id.add_default).getVisibility());
    }

    /**
     * Passing no recycled view makes the adapter build the row anew, so rows outside the visible
     * area can be read and each call shows the current data.
     */
    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(position, null, list);
    }
}
