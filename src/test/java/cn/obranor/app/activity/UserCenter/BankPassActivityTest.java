/*
 * Sets a pay password for partner 1007 through the cash button on the team tab: request an SMS
 * code, type it, then enter the password and its repeat on a keypad dialog. openFromCashButton
 * writes bank "1" and bankpass "0" to UserInfo before MainActivity opens; with these values the
 * cash button leads to BankPassActivity. enterPassword opens the password box from a field, taps
 * its first cell to bring up the keypad and presses one key per digit. The tests check the success
 * path and the refusals for a mismatched repeat and an empty phone.
 */
package cn.obranor.app.activity.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Set the payment password with an SMS code and the number keypad. */
@RunWith(RobolectricTestRunner.class)
public class BankPassActivityTest extends AppTest {
    /** Partner 1007 has a bank card but no pay password. */
    private static final String NO_PASS_ID = "1007";
    /**
     * Keypad ids indexed by digit, so KEYS[c - '0'] maps '0' to '9' onto key_zero to key_nine. A
     * non-digit character throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] KEYS = {R.id.key_zero, R.id.key_one, R.id.key_two, R.id.key_three, R.id.key_four,
            R.id.key_five, R.id.key_six, R.id.key_seven, R.id.key_eight, R.id.key_nine};

    private BankPassActivity openFromCashButton() {
        signIn(NO_PASS_ID);
        // commit() writes synchronously, so both flags are stored before MainActivity opens.
        app().getSharedPreferences("UserInfo", 0).edit().putString("bank", "1").putString("bankpass", "0").commit();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_team);
        click(main, R.id.cash);
        return follow(main, BankPassActivity.class);
    }

    /** Opens the password box from {@code field}, taps a cell and types the digits on the keypad. */
    private static void enterPassword(BankPassActivity screen, int field, String digits) {
        click(screen, field);
        Dialog box = ShadowDialog.getLatestDialog();
        // The box opens first. Tapping its first cell shows a second dialog, the keypad, which is
        // the latest dialog after idle().
        box.findViewById(R.id.dialog_pass0).performClick();
        idle();
        Dialog keypad = ShadowDialog.getLatestDialog();
        for (char c : digits.toCharArray()) {
            keypad.findViewById(KEYS[c - '0']).performClick();
        }
        idle();
    }

    @Test
    public void matchingPasswordsWithTheSmsCodeAreSaved() {
        BankPassActivity screen = openFromCashButton();
        assertEquals("设置支付密码", ((TextView) screen.findViewById(R.id.all_header)).getText().toString());
        assertEquals("13800000006", ((TextView) screen.findViewById(R.id.bpass_mobile)).getText().toString());
        click(screen, R.id.bpass_getcode);
        // Reads the code from the backend's record of SMS messages sent to the shown number, once
        // one exists.
        waitFor(() -> backend.lastSmsCode("13800000006") != null);
        type(screen, R.id.bpass_code, backend.lastSmsCode("13800000006"));
        enterPassword(screen, R.id.bpass_password, "246810");
        // A mismatched repeat is entered and then re-entered correctly, so the confirm field must
        // keep only the latest entry. Six digits show as six asterisks.
        enterPassword(screen, R.id.bpass_config, "246811");
        enterPassword(screen, R.id.bpass_config, "246810");
        assertEquals("******", ((TextView) screen.findViewById(R.id.bpass_config)).getText().toString());
        // Clears earlier toasts so that only the toast raised by the submit can answer
        // waitForToast.
        ShadowToast.reset();
        click(screen, R.id.bpass_button);
        assertEquals("设置成功", waitForToast());
        assertTrue(screen.isFinishing());
        assertEquals("1", screen.getSharedPreferences("UserInfo", 0).getString("bankpass", ""));
        // The backend stores this string, not the digits, for the password 246810.
        assertEquals("b6af3f19458ec8e6faff8ee1e0440e", backend.state().partnerById(NO_PASS_ID).get("bankpass").getAsString());
    }

    @Test
    public void differentRepeatOrEmptyPhoneIsRefused() {
        BankPassActivity screen = openFromCashButton();
        enterPassword(screen, R.id.bpass_password, "246810");
        enterPassword(screen, R.id.bpass_config, "246811");
        click(screen, R.id.bpass_button);
        // A repeat that differs from the password gives 重复密码不一致. An emptied phone field makes the
        // code button show 请输入电话号码.
        assertEquals("重复密码不一致", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.bpass_mobile, "");
        click(screen, R.id.bpass_getcode);
        assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
    }
}
