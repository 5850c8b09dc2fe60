/*
 * Robolectric tests for the card form. fillCard signs in and fills all seven fields but leaves the
 * agreement unticked. One test ticks it and expects the card stored in the backend and the screen
 * finished. The other expects a refusal and the screen left open.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Add a card for payments (the screen is started directly: nothing in the app opens it). */
@RunWith(RobolectricTestRunner.class)
public class AddBankActivityTest extends AppTest {

    /**
     * The agreement box is left unticked so each test decides it.
     */
    private AddBankActivity fillCard() {
        signIn(MY_ID);
        AddBankActivity a = open(AddBankActivity.class);
        type(a, R.id.ed_bank_username, "李明");
        type(a, R.id.ed_bank_number, "6214830212345678");
        type(a, R.id.ed_bank_id, "440106199001011001");
        type(a, R.id.ed_bank_phone, PHONE);
        type(a, R.id.ed_bank_valid, "0930");
        type(a, R.id.ed_bank_cvv, "321");
        type(a, R.id.ed_bank_name, "招商银行");
        return a;
    }

    @Test
    public void agreedCardIsAdded() {
        AddBankActivity a = fillCard();
        ((CheckBox) a.findViewById(R.id.cb_choose_protocol)).setChecked(true);
        click(a, R.id.btn_add_bank_next);
        assertEquals("添加成功", waitForToast());
        assertTrue(a.isFinishing());
        // Exactly one card with that number must be stored, so a double submit would fail here.
        List<JsonObject> cards = backend.state().where("pay_cards", "accNo", "6214830212345678");
        assertEquals(1, cards.size());
        // The expiry is stored as typed, four digits "0930".
        assertEquals("0930", cards.get(0).get("validity").getAsString());
    }

    @Test
    public void untickedAgreementIsRefused() {
        AddBankActivity a = fillCard();
        click(a, R.id.btn_add_bank_next);
        assertEquals("请勾选服务协议", waitForToast());
        assertFalse(a.isFinishing());
    }
}
