/*
 * Tests exchanging points for goods. The screen loads the balance, the machine good and the
 * recipient; a quantity is added, and the pay-password dialog submits the order, after which the
 * records list opens. Keypad digits are pressed by finding keys with the exact digit text. Refusal
 * tests count partner 1002's exchanges before and after, so a refused order must write nothing.
 * Reload tests add backend rows and pull, so lists must fetch again rather than keep their first
 * page.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;
import cn.obranor.app.testing.PullPush;

import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Exchange points for goods; see exchange records and a record's detail. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeActivityTest extends AppTest {

    @Before
    public void login() {
        signIn(MY_ID);
    }

    private ExchangeActivity openExchange() {
        Intent intent = new Intent(app(), ExchangeActivity.class);
        intent.putExtra("header", "兑换");
        intent.putExtra("fun", "exchange");
        ExchangeActivity a = open(ExchangeActivity.class, intent);
        // Balance, machine name and recipient are each filled by the load. Clicking before all
        // three appear could act on a half-loaded screen.
        waitFor(() -> text(a, R.id.tv_balance).startsWith("积分:") && text(a, R.id.machine_name).equals("电签POS机")
                && !text(a, R.id.tv_name).isEmpty());
        return a;
    }

    @Test
    public void leavingBeforeTheMachineArrivesKeepsTheAppRunning() {
        List<Throwable> errors = new ArrayList<>();
        // Errors RxJava cannot deliver go to this global handler, which collects them here. reset
        // in finally restores default handling for later tests.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            // The screen is opened and left while the backend state's lock is held, so the reply
            // for it can only come after the activity is gone.
            synchronized (backend.state()) {
                leave(open(ExchangeActivity.class, new Intent(app(), ExchangeActivity.class).putExtra("header", "兑换").putExtra("fun", "exchange")));
            }
            // settle lets the held-back work run. Any undeliverable error it raises would land in
            // errors.
            settle();
            // List.of() equals any empty list, so this passes only when nothing was collected.
            assertEquals(List.of(), errors);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void exchangingOneMachineSpendsPointsAndListsTheRecord() {
        ExchangeActivity a = openExchange();
        assertEquals("积分:500.50", text(a, R.id.tv_balance));
        assertEquals("500积分", text(a, R.id.machine_price));
        // A single tap on machine_add makes the quantity 1. Without it the order is refused, as
        // zeroQuantityIsRefusedBeforeThePassword shows.
        click(a, R.id.machine_add);
        click(a, R.id.true_btn);
        Dialog pwd = ShadowDialog.getLatestDialog();
        // Digits are pressed one key at a time. No confirm button is clicked, so the dialog must
        // submit after the last digit.
        for (char c : PAY_PASSWORD.toCharArray()) {
            key(pwd, String.valueOf(c)).performClick();
        }
        assertEquals("兑换成功", waitForToast());
        JsonObject points = backend.state().partnerById(MY_ID).getAsJsonObject("integral");
        // 500.50 points against a 500-point price: dq drops to 0.00 and cp keeps 0.50, so the
        // price is taken from dq.
        assertEquals("0.00", points.get("dq").getAsString());
        assertEquals("0.50", points.get("cp").getAsString());

        // A successful exchange itself starts the records screen.
        ExchangeRecordActivity records = follow(a, ExchangeRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.recycler_view);
        // Three rows: the two records seen in recordsActionOpensTheRecords plus the one just made.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        List<String> first = texts(row(list, 0));
        assertEquals("电签POS机", first.get(0));
        assertEquals("1", first.get(1));
        row(list, 2).performClick();
        ExchangeRecordDetailActivity detail = follow(records, ExchangeRecordDetailActivity.class);
        assertEquals("SF1234567890", text(detail, R.id.tv_shipment));
        assertEquals("已发货", text(detail, R.id.tv_note));
        assertEquals("李明", text(detail, R.id.tv_name));

        // A copy of an existing record with a fresh id is added, so the pull must show a fourth
        // row.
        JsonObject again = backend.state().where("exchanges", "partner_id", 1002).get(0).deepCopy();
        again.addProperty("id", backend.state().nextId("exchanges"));
        backend.state().add("exchanges", again);
        PullPush.pull(records.findViewById(R.id.refresh_layout));
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void recordsActionOpensTheRecords() {
        ExchangeActivity a = openExchange();
        assertEquals("兑换", text(a, R.id.all_header));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_exchange_record).getVisibility());
        click(a, R.id.tv_exchange_record);
        ExchangeRecordActivity records = follow(a, ExchangeRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("兑换记录", text(records, R.id.all_header));
    }

    @Test
    public void zeroQuantityIsRefusedBeforeThePassword() {
        // Counting before opening means any record the attempt created would change the count.
        int before = backend.state().where("exchanges", "partner_id", 1002).size();
        ExchangeActivity a = openExchange();
        click(a, R.id.true_btn);
        // Quantity 0 is refused before the password dialog, so no order reaches the backend.
        assertEquals("兑换数量必须大于0", waitForToast());
        assertEquals(before, backend.state().where("exchanges", "partner_id", 1002).size());
    }

    @Test
    public void wrongPayPasswordShowsTheServersMessage() {
        int before = backend.state().where("exchanges", "partner_id", 1002).size();
        ExchangeActivity a = openExchange();
        click(a, R.id.machine_add);
        click(a, R.id.true_btn);
        Dialog pwd = ShadowDialog.getLatestDialog();
        // These digits differ from PAY_PASSWORD. The toast must carry the backend's message, and
        // the count must stay unchanged.
        for (char c : "123456".toCharArray()) {
            key(pwd, String.valueOf(c)).performClick();
        }
        assertEquals("支付密码错误", waitForToast());
        assertEquals(before, backend.state().where("exchanges", "partner_id", 1002).size());
    }

    @Test
    public void machinePickerShowsAGoodAddedMeanwhileAfterAPull() {
        ExchangeActivity a = openExchange();
        click(a, R.id.cl_machine_container);
        View picker = a.getSupportFragmentManager().findFragmentByTag("ExchangeMachinePicker").getView();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // Four goods are seeded; copying good 4 under id 5 and pulling must then show five.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        JsonObject g = backend.state().first("exchange_goods", "id", "4").deepCopy();
        g.addProperty("id", "5");
        backend.state().add("exchange_goods", g);
        PullPush.pull(list);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        // The extra good is removed afterwards, so other tests see the original four.
        backend.state().remove("exchange_goods", g);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The key of the pay-password keypad that shows {@code digit}. */
    private static View key(Dialog d, String digit) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches case-insensitive substrings, so the exact equals check
        // below picks the key whose text is only this digit.
        d.findViewById(R.id.ll_pay_pwd_keyboard).findViewsWithText(found, digit, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(digit)) {
                return v;
            }
        }
        throw new AssertionError("no key " + digit);
    }

    /** The list row at {@code position}, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling plus an exact measure and layout makes the list bind a holder for the
        // position. Otherwise findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
