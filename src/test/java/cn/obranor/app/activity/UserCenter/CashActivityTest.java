/*
 * Drives the withdrawal screen end to end under Robolectric. Each test signs in as MY_ID, writes
 * bank and bankpass preferences, opens the income tab on the home screen and follows a button to
 * CashActivity, then types an amount and confirms. The pay-password keypad is read from the latest
 * dialog's view tree, with each digit matched by its label, so the test does not depend on where
 * the keys sit. The success test checks the backend's new withdrawal row and the lowered personal
 * balance, then follows the finish page back home.
 */
package cn.obranor.app.activity.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Withdraw money with the pay password. */
@RunWith(RobolectricTestRunner.class)
public class CashActivityTest extends AppTest {

    /**
     * Opens the screen through the cash button on the income tab; the personal-account test passes
     * a different button to the overload.
     */
    private CashActivity openFromIncomeTab() {
        return openFromIncomeTab(R.id.cash);
    }

    private CashActivity openFromIncomeTab(int button) {
        signIn(MY_ID);
        // Both entries are written before MainActivity opens, using commit() so the write
        // completes synchronously before any screen reads UserInfo.
        app().getSharedPreferences("UserInfo", 0).edit().putString("bank", "1").putString("bankpass", "1").commit();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_team);
        click(main, button);
        CashActivity cash = follow(main, CashActivity.class);
        // The amount and tip texts fill in asynchronously, so the test waits until both are
        // non-empty before any assertion reads them.
        waitFor(() -> ((TextView) cash.findViewById(R.id.cash_money)).getText().length() > 0
                && ((TextView) cash.findViewById(R.id.cash_tip)).getText().length() > 0);
        return cash;
    }

    /** Presses the digits on the pay-password keypad, wherever the shuffle put them. */
    private static void enterPayPassword(String code) {
        // Takes the most recently shown dialog, so this must run right after the confirm click
        // that brings up the keypad.
        Dialog keypad = ShadowDialog.getLatestDialog();
        for (char c : code.toCharArray()) {
            // Each character is matched to a key by its label; a character with no matching key
            // makes keyOf return null, and this call then throws a NullPointerException.
            keyOf(keypad.getWindow().getDecorView(), String.valueOf(c)).performClick();
        }
        // Runs only after every digit has been pressed, so what the tests check next follows the
        // whole code.
        idle();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the key
     * and that has a click listener, so labels without listeners are skipped; returns null when
     * nothing in the tree matches.
     */
    private static View keyOf(View v, String key) {
        if (v instanceof TextView && key.equals(((TextView) v).getText().toString()) && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = keyOf(g.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void withdrawingFromAllAccountsOpensTheFinishPage() {
        CashActivity cash = openFromIncomeTab();
        assertEquals("提现", ((TextView) cash.findViewById(R.id.all_header)).getText().toString());
        // 4150.50 is the total across all accounts; 200 of it is withdrawn below.
        assertEquals("4150.50元", ((TextView) cash.findViewById(R.id.cash_money)).getText().toString());
        type(cash, R.id.cash_edit, "200");
        click(cash, R.id.cash_btn);
        enterPayPassword(PAY_PASSWORD);
        waitFor(() -> cash.isFinishing());
        FinishActivity finish = follow(cash, FinishActivity.class);
        List<JsonObject> mine = backend.state().where("withdrawals", "partner_id", 1002);
        JsonObject last = mine.get(mine.size() - 1);
        assertEquals("200.00", last.get("price").getAsString());
        assertEquals("6222020200112233", last.get("cardnumber").getAsString());
        // The personal balance falls from 2350.50, as shown in the personal-account test, to
        // 2150.50, which is exactly the 200 withdrawn.
        assertEquals(2150.5, backend.state().partnerById(MY_ID).getAsJsonObject("balance").get("personal").getAsDouble(), 0.001);
        assertEquals("提现详情", ((TextView) finish.findViewById(R.id.all_header)).getText().toString());
        click(finish, R.id.cash_finish);
        // The finish button goes back to MainActivity with indexpage set to "2".
        assertEquals("2", follow(finish, MainActivity.class).getIntent().getStringExtra("indexpage"));
    }

    @Test
    public void wrongPayPasswordShowsTheServersMessage() {
        CashActivity cash = openFromIncomeTab();
        type(cash, R.id.cash_edit, "200");
        click(cash, R.id.cash_btn);
        // A six-digit code different from PAY_PASSWORD; the server's rejection text must appear as
        // a toast, and the screen must stay open.
        enterPayPassword("123456");
        assertEquals("支付密码错误", waitForToast());
        assertFalse(cash.isFinishing());
    }

    @Test
    public void personalAccountButtonOffersItsBalanceForAll() {
        // The personal-account button opens the same screen limited to the personal balance,
        // 2350.50; cash_take then copies that balance, without the unit, into the amount field.
        CashActivity cash = openFromIncomeTab(R.id.tv_person_cash);
        assertEquals("2350.50元", ((TextView) cash.findViewById(R.id.cash_money)).getText().toString());
        click(cash, R.id.cash_take);
        assertEquals("2350.50", ((TextView) cash.findViewById(R.id.cash_edit)).getText().toString());
    }

    @Test
    public void emptyAmountAsksForIt() {
        CashActivity cash = openFromIncomeTab();
        // Confirm is clicked while cash_edit is still empty, so the only expected outcome is the
        // toast asking for an amount.
        click(cash, R.id.cash_btn);
        assertEquals("请输入提现金额！", waitForToast());
    }
}
