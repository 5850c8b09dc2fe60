/*
 * Lets the user bind a bank card by choosing a bank from a server-supplied list and submitting a
 * name, ID number and card number. Tapping the bank field fetches system/banklist; the reply fills
 * bankList and opens a radio-button dialog, and the chosen bank is written back into the field.
 * Tapping submit first requests a safety code for partner/card. The handler then posts the form
 * with that code and, on success, records the binding in preferences, opens BankActivity and
 * closes this screen. Every reply comes back through one Handler keyed by msg.what: 3 for the bank
 * list, 6 for the safety code, 2 for the bind result and 0 for an error.
 */
package cn.obranor.app.activity.UserCenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.model.Banklist;
import cn.obranor.app.model.ReturnJson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NonConstantResourceId")
public class BindActivity extends CheckActivity implements View.OnClickListener {
    /**
     * Holds the intent that opens BankActivity after a successful bind.
     */
    private Intent intent;

    /**
     * Maps bank name to image value from bank-list replies; because it is keyed by name, a
     * repeated name keeps only the last image.
     */
    private Map<String, String> bankList;
    private EditText b_name, b_idcode, b_banknum;
    private TextView b_bank, b_btn;
    /**
     * Progress dialog shown from the moment the bind request is sent (message 6) until its reply
     * (message 2) or an error (message 0).
     */
    private AlertDialog dialogs;

    /**
     * 初始化
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bind);
        initView();
        init();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        b_bank = findViewById(R.id.bind_bank);
        b_idcode = findViewById(R.id.bind_idcode);
        b_banknum = findViewById(R.id.bind_banknum);
        b_name = findViewById(R.id.bind_name);
        b_btn = findViewById(R.id.cash_btn);
        b_bank.setOnClickListener(this);
        b_btn.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void init() {
        // Request parameter map shared by banklist and the handler; it is cleared and refilled
        // before each request.
        data = new HashMap<>();
        bankList = new HashMap<>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_bank:
                banklist();
                break;
            case R.id.cash_btn:
                query();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the user's id and token to system/banklist; the reply is delivered to the handler as
     * message 3.
     */
    private void banklist() {
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        tu.interquery("system/banklist", data, handler, 3);
    }

    private void query() {
        // Only fetches a safety code for partner/card; the bind itself is sent from the handler
        // once message 6 arrives carrying that code.
        tu.getsafety(userid, token, "partner/card", handler, 6);
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued replies so none reach the handler after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Single dispatch point for network replies; each case acts only when tu.checkCode accepts the
     * reply, and returning false lets Handler run its own handleMessage as well.
     */
    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ReturnJson ret;
            switch (msg.what) {
                case 3:
                    ret = (ReturnJson) msg.obj;
                    if (tu.checkCode(BindActivity.this, ret)) {
                        Banklist bank = tu.fromJson(ret.getReturndata().toString(), Banklist.class);
                        // The new entries are added on top of whatever the map already holds, and
                        // the dialog later iterates in HashMap order, so the listed order need not
                        // match the server's order.
                        for (int i = 0; i < bank.getAryList().size(); i++) {
                            bankList.put(bank.getAryList().get(i).getName(), bank.getAryList().get(i).getImage());
                        }
                        showPassDialog(bankList);
                    }
                    break;
                case 6:
                    ret = (ReturnJson) msg.obj;
                    if (tu.checkCode(BindActivity.this, ret)) {
                        // The progress dialog is created before the bind request so that case 2
                        // can dismiss it on both success and failure.
                        dialogs = tu.ProgressDialog(BindActivity.this);
                        data.clear();
                        data.put("id", userid);
                        data.put("token", token);
                        // The CharSequence from each field goes into the map unchanged; no String
                        // conversion or trimming happens here.
                        data.put("bank", b_bank.getText());
                        data.put("cardnumber", b_banknum.getText());
                        data.put("name", b_name.getText());
                        data.put("idnumber", b_idcode.getText());
                        // The safecode in this reply authorizes the partner/card request that
                        // follows.
                        data.put("safetycode", ret.getReturndata().get("safecode").toString());
                        tu.interquery("partner/card", data, handler, 2);
                    }
                    break;
                case 2:
                    ret = (ReturnJson) msg.obj;
                    if (tu.checkCode(BindActivity.this, ret)) {
                        // Marks the account as having a bound card; commit writes synchronously
                        // before the next screen starts.
                        sp.edit().putString("bank", "1").commit();
                        Toast.makeText(BindActivity.this, "绑定银行卡成功", Toast.LENGTH_SHORT).show();
                        intent = new Intent(BindActivity.this, BankActivity.class);
                        intent.putExtra("header", "银行卡列表");
                        intent.putExtra("fun", "");
                        intent.putExtra("back", "usercenter");
                        startActivity(intent);
                        dialogs.dismiss();
                        finish();
                    } else {
                        dialogs.dismiss();
                    }
                    break;
                case 0:
                    // dialogs is only set in case 6, so it is still null if an error arrives
                    // before any bind attempt.
                    if (dialogs != null) {
                        dialogs.dismiss();
                    }
                    Toast.makeText(BindActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    }).get());

    /**
     * 设置银行选择弹框
     *
     * @param bankList
     */
    @SuppressLint("WrongConstant")
    private void showPassDialog(Map<String, String> bankList) {
        // Builds the bank picker with one RadioButton per bankList key; the image values are not
        // used. Choosing a bank copies its name into b_bank and closes the dialog, and the close
        // icon only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(BindActivity.this);
        View view = LayoutInflater.from(BindActivity.this).inflate(R.layout.item_bind, null);
        builder.setView(view);
        AlertDialog dialog = builder.show();
        // Set after show(), once the dialog window exists.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
        ImageView close = (ImageView) view.findViewById(R.id.dialog_close);
        RadioGroup bank = (RadioGroup) view.findViewById(R.id.dialog_radio);

        int i = 0;
        for (Map.Entry<String, String> item : bankList.entrySet()) {
            RadioButton cb = new RadioButton(BindActivity.this);
            cb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            cb.setText(item.getKey());
            cb.setTextSize(12f);
            // Ids start at 0 and follow loop order, so the third bank gets id 2 and is also child
            // 2 of the group, which the check listener relies on.
            cb.setId(i);
            bank.addView(cb);
            i++;
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //单选框监听
        bank.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radiogroup, int checkID) {
                // 选项的ID与其在RadioGroup中的位置一致
                RadioButton s = (RadioButton) radiogroup.getChildAt(checkID);
                b_bank.setText(s.getText());
                dialog.dismiss();
            }
        });
    }
}
