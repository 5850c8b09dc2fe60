/*
 * Covers the bank card entry on the Me tab. A partner with cards goes to the card list, a partner
 * without one goes to the bind form, and binding a card ends on the list with the new card shown
 * masked. openFromMeTab taps bind only once four_money's text ends in W, and the class the caller
 * expects decides which screen must follow. rows flattens every list row's texts in order.
 */
package cn.obranor.app.activity.UserCenter;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Bind a bank card; see my bank cards. */
@RunWith(RobolectricTestRunner.class)
public class BankActivityTest extends AppTest {

    private <T extends android.app.Activity> T openFromMeTab(String id, Class<T> expected) {
        signIn(id);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_myself);
        // The bind button is tapped only after four_money shows text ending in W.
        waitFor(() -> ((TextView) main.findViewById(R.id.four_money)).getText().toString().endsWith("W"));
        click(main, R.id.four_bind);
        return follow(main, expected);
    }

    private static List<String> rows(BankActivity screen) {
        ListView list = screen.findViewById(R.id.bank_list);
        List<String> out = new ArrayList<>();
        // Each position's texts are appended in order, so two cards give name, masked number,
        // name, masked number.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    @Test
    public void boundCardsAreListedMasked() {
        BankActivity bank = openFromMeTab(MY_ID, BankActivity.class);
        waitFor(() -> ((ListView) bank.findViewById(R.id.bank_list)).getAdapter() != null);
        assertEquals("银行卡列表", ((TextView) bank.findViewById(R.id.all_header)).getText().toString());
        assertEquals(List.of("中国工商银行", "622202****33", "招商银行", "622588****44"), rows(bank));
    }

    @Test
    public void bindingACardOpensTheCardList() {
        BindActivity bind = openFromMeTab("1004", BindActivity.class);
        assertEquals("绑定银行卡", ((TextView) bind.findViewById(R.id.all_header)).getText().toString());
        click(bind, R.id.bind_bank);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog banks = ShadowDialog.getLatestDialog();
        RadioGroup group = banks.findViewById(R.id.dialog_radio);
        // Clicks the radio button labelled 中国银行; idle() then lets the choice reach the bind form's
        // bank field.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton b = (RadioButton) group.getChildAt(i);
            if (b.getText().toString().equals("中国银行")) {
                b.performClick();
            }
        }
        idle();
        assertEquals("中国银行", ((TextView) bind.findViewById(R.id.bind_bank)).getText().toString());
        type(bind, R.id.bind_banknum, "6216610100012345678");
        type(bind, R.id.bind_name, "孙丽");
        type(bind, R.id.bind_idcode, "440106199001011003");
        click(bind, R.id.cash_btn);
        assertEquals("绑定银行卡成功", waitForToast());
        // Binding also stores bank "1" in the UserInfo preferences.
        assertEquals("1", bind.getSharedPreferences("UserInfo", 0).getString("bank", ""));
        BankActivity bank = follow(bind, BankActivity.class);
        waitFor(() -> ((ListView) bank.findViewById(R.id.bank_list)).getAdapter() != null);
        // The number 6216610100012345678 is shown as 621661****78: its first six digits, four
        // asterisks and its last two digits.
        assertEquals(List.of("中国银行", "621661****78"), rows(bank));
    }
}
