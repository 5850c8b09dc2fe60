/*
 * Builds all its views in onCreate, six display cells and a keypad of four rows, so setNumRand
 * must be called before the dialog is first shown. Each key press goes through onKey, which edits
 * the buffer, redraws the dots and notifies the listener. The buffer lives as long as the dialog
 * and is not cleared on dismiss, so showing the same instance again keeps the digits typed before.
 */
package cn.obranor.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obranor.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bottom dialog for a 6-digit pay password, typed on its own number keypad (digits optionally in
 * random order). Every key reports the input so far; the sixth digit reports the complete code.
 */
public class PayPwdDialog extends Dialog {
    /**
     * Sets the number of cells, the input limit and the completion check together.
     */
    private static final int PWD_LENGTH = 6;
    private static final String DELETE = "删除";

    private boolean numRand;
    private OnInputCodeListener mOnInputCodeListener;
    /**
     * Holds the raw digits; only dot characters reach the screen.
     */
    private final StringBuilder mCode = new StringBuilder();
    private final TextView[] mPwdViews = new TextView[PWD_LENGTH];

    public interface OnInputCodeListener {
        void inputCodeInput(Dialog dialog, String code);

        void inputCodeComplete(Dialog dialog, String code);
    }

    public PayPwdDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    /**
     * @param numRand true shuffles the digits on the keypad
     */
    public PayPwdDialog setNumRand(boolean numRand) {
        this.numRand = numRand;
        return this;
    }

    public PayPwdDialog setInputComplete(OnInputCodeListener listener) {
        mOnInputCodeListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_pwd);
        findViewById(R.id.tv_pay_pwd_close).setOnClickListener(v -> dismiss());
        LinearLayout pwdLayout = findViewById(R.id.ll_pay_pwd);
        for (int i = 0; i < PWD_LENGTH; i++) {
            // 48 dp tall cells with equal weight, so the six share the row width evenly.
            mPwdViews[i] = newCell(pwdLayout, 48);
            mPwdViews[i].setBackgroundResource(R.drawable.rect_gray_bg);
        }
        List<String> digits = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            digits.add(String.valueOf(i));
        }
        // "0" goes last so that, unshuffled, it lands in the middle of the bottom row once the
        // blank is inserted.
        digits.add("0");
        if (numRand) {
            Collections.shuffle(digits);
        }
        // Inserted after shuffling, so the blank always sits bottom left and only the digits move;
        // the list becomes nine digits, the blank, the last digit and 删除, 12 keys in all.
        digits.add(9, "");
        digits.add(DELETE);
        LinearLayout keyboard = findViewById(R.id.ll_pay_pwd_keyboard);
        LinearLayout row = null;
        for (int i = 0; i < digits.size(); i++) {
            // Every third key starts a new row: indices 0, 3, 6 and 9 give four rows of three.
            if (i % 3 == 0) {
                row = new LinearLayout(getContext());
                keyboard.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            final String key = digits.get(i);
            TextView keyView = newCell(row, 52);
            keyView.setText(key);
            // The blank key gets no background and no click listener, so it acts as a gap.
            if (!key.isEmpty()) {
                keyView.setBackgroundResource(R.color.white);
                keyView.setOnClickListener(v -> onKey(key));
            }
        }
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView newCell(LinearLayout parent, int heightDp) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(20);
        cell.setTextColor(getContext().getResources().getColor(R.color.c333333));
        float density = getContext().getResources().getDisplayMetrics().density;
        // Width 0 with weight 1 splits the row equally; the height converts dp to pixels, e.g. 52
        // dp at density 3 gives 156 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (heightDp * density), 1);
        params.setMargins((int) (4 * density), (int) (4 * density), (int) (4 * density), (int) (4 * density));
        parent.addView(cell, params);
        return cell;
    }

    private void onKey(String key) {
        // Delete on an empty buffer changes nothing but still redraws and notifies with "".
        if (DELETE.equals(key)) {
            if (mCode.length() > 0) {
                mCode.deleteCharAt(mCode.length() - 1);
            }
        } else if (mCode.length() < PWD_LENGTH) {
            mCode.append(key);
        } else {
            // A seventh digit is ignored entirely, with no redraw and no callback.
            return;
        }
        for (int i = 0; i < PWD_LENGTH; i++) {
            // Fills cells from the left, one dot per typed digit; after three digits cells 0 to 2
            // show a dot.
            mPwdViews[i].setText(i < mCode.length() ? "●" : "");
        }
        if (mOnInputCodeListener != null) {
            mOnInputCodeListener.inputCodeInput(this, mCode.toString());
            // Complete fires after the input callback, each time the length reaches six, so
            // deleting and retyping the last digit fires it again.
            if (mCode.length() == PWD_LENGTH) {
                mOnInputCodeListener.inputCodeComplete(this, mCode.toString());
            }
        }
    }
}
