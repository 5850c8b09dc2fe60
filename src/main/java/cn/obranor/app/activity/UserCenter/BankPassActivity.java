/*
 * Lets the user set a six-digit bank password by entering it twice in a popup of six boxes, filled
 * from a keypad dialog, then submits it. Tapping the password field or the confirm field opens the
 * popup. confirmInput decides whether the finished entry goes into map under "pass" or "cpass",
 * and the joined digits are also kept in password. The submit button checks that both entries
 * match, then asks for a safety code. The handler drives the rest: reply 6 sends the hashed
 * password with the SMS code and mobile number, and reply 2 records the result and closes the
 * screen.
 */
package cn.obranor.app.activity.UserCenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.model.ReturnJson;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BankPassActivity extends CheckActivity implements View.OnClickListener {


    /**
     * passCon and passPass are looked up from the same ids as bconfig and bpass, so each pair
     * points to one view; the masked text is written through passCon and passPass.
     */
    TextView passCon,passPass;
    EditText passTel,passCode;
    private TextView bconfig,bpass;
    private Context context;
    private Map<String, String> map;
    private AlertDialog dialogs;
    private String password;
    private BottomSheetDialog bdialog;
    /**
     * Last text seen by the sixth box's watcher in onTextChanged; afterTextChanged reads its
     * length to decide whether the entry is complete.
     */
    private CharSequence temp;
    private TextView getcode;
    /**
     * Selects which slot a finished entry fills: false stores it under "pass" for the first field,
     * true stores it under "cpass" for the confirm field.
     */
    private boolean confirmInput;

    /**
     * Runs on the main thread and dispatches network replies by what: 0 is a failed request, 5
     * answers a verification-code request, 6 brings the safety code that starts the real
     * submission, and 2 is the submission result.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (dialogs != null) {
                        dialogs.dismiss();
                    }
                    Toast.makeText(BankPassActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    ReturnJson r5 = (ReturnJson) msg.obj;
                    // tu.checkCode decides whether a reply counts as success; on failure nothing
                    // further happens in this case.
                    if (tu.checkCode(BankPassActivity.this, r5)) {
                        Toast.makeText(BankPassActivity.this, R.string.send_code, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 6:
                    ReturnJson r6 = (ReturnJson) msg.obj;
                    if (tu.checkCode(BankPassActivity.this, r6)) {
                        // The progress dialog is opened only at this point and is dismissed in
                        // case 2 or case 0.
                        dialogs = tu.ProgressDialog(BankPassActivity.this);
                        // data is the map inherited from CheckActivity; clearing it keeps keys
                        // from an earlier request out of this one.
                        data.clear();
                        // password holds the latest completed six-box entry; because the button
                        // only proceeds when "pass" and "cpass" match, it equals both entries.
                        String bankpass = tu.md5(password);
                        data.put("id", userid);
                        data.put("token", token);
                        data.put("safetycode", r6.getReturndata().get("safecode").toString());
                        data.put("code", passCode.getText().toString());
                        data.put("mobile", passTel.getText().toString());
                        // Drops the last two characters of the hash, so a 32-character digest
                        // would be sent as its first 30.
                        data.put("bankpass", bankpass.substring(0, bankpass.length() - 2));
                        // The submission reply comes back to this same handler as what 2.
                        tu.interquery("partner/setbankpass", data, handler, 2);
                    }
                    break;
                case 2:
                    ReturnJson r2 = (ReturnJson) msg.obj;
                    if (tu.checkCode(BankPassActivity.this, r2)) {
                        dialogs.dismiss();
                        // commit writes the "bankpass" flag synchronously before the activity
                        // finishes.
                        sp.edit().putString("bankpass", "1").commit();
                        Toast.makeText(BankPassActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        dialogs.dismiss();
                    }
                    break;
            }
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankpass);
        initView();
        init();
    }

    private void initView() {
        passCode = (EditText) findViewById(R.id.bpass_code);
        passTel = (EditText) findViewById(R.id.bpass_mobile);
        passPass = (TextView) findViewById(R.id.bpass_password);
        passCon = (TextView) findViewById(R.id.bpass_config);
        getcode = (TextView) findViewById(R.id.bpass_getcode);
        bconfig = (TextView) findViewById(R.id.bpass_config);
        bpass = (TextView) findViewById(R.id.bpass_password);
        findViewById(R.id.bpass_button).setOnClickListener(this);
        findViewById(R.id.bpass_password).setOnClickListener(this);
        findViewById(R.id.bpass_config).setOnClickListener(this);
        getcode.setOnClickListener(this);
    }

    private void init() {
        // Prefills the mobile field with the inherited telephone value; both the code request and
        // the submission send whatever the field holds.
        passTel.setText(telephone);
        data = new HashMap<>();
        context = this;
        map = new HashMap<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued replies so that none runs against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows the six-box popup. Tapping any box opens tu's keypad dialog over the boxes. Filling
     * the sixth box closes both dialogs and stores the joined digits.
     */
    private void showPassDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //设置对话框布局
        final View view = LayoutInflater.from(this).inflate(R.layout.item_password, null);
        builder.setView(view);
        final AlertDialog dialog = builder.show();
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A negative y offsets the dialog upward by 200 pixels; the dim amount of 0 leaves the
        // screen behind it undimmed.
        params.y = -200;
        window.setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
        dialog.getWindow().setDimAmount(0f);
        ImageView imageView = (ImageView) view.findViewById(R.id.dialog_close);
        final TextView[] passedit = new TextView[6];
        passedit[0] = (TextView) view.findViewById(R.id.dialog_pass0);
        passedit[1] = (TextView) view.findViewById(R.id.dialog_pass1);
        passedit[2] = (TextView) view.findViewById(R.id.dialog_pass2);
        passedit[3] = (TextView) view.findViewById(R.id.dialog_pass3);
        passedit[4] = (TextView) view.findViewById(R.id.dialog_pass4);
        passedit[5] = (TextView) view.findViewById(R.id.dialog_pass5);
        for (TextView edit : passedit) {
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bdialog keeps the keypad dialog so that afterTextChanged can dismiss it; it
                    // is only set once a box has been tapped.
                    bdialog = tu.showKeyboardDialog(context, passedit);
                }
            });
        }
        passedit[5].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // One character in the sixth box counts as the end of input; clearing that box to
                // length 0 does nothing.
                if (temp.length() == 1) {
                    dialog.dismiss();
                    bdialog.dismiss();
                    String result = "";
                    for (int i = 0; i < passedit.length; i++) {
                        // Joins the text of all six boxes in order, e.g. boxes holding 1 to 6 give
                        // "123456".
                        result = result + passedit[i].getText();
                    }
                    if (!confirmInput) {
                        // The field only ever shows a fixed mask, never the digits.
                        passPass.setText("******");
                        map.put("pass", result);
                    } else {
                        map.put("cpass", result);
                        passCon.setText("******");
                    }
                    password = result;
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with the X keeps any earlier entry, since map and password change only
                // when the sixth box is filled.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bpass_getcode:
                // With an empty number nothing is requested; otherwise a code is requested for the
                // typed number and tu.CountDown runs on the getcode view.
                if (passTel.getText().toString().isEmpty()) {
                    Toast.makeText(BankPassActivity.this, "请输入电话号码", Toast.LENGTH_SHORT).show();
                } else {
                    tu.getcode(passTel.getText().toString(), 1, handler);
                    tu.CountDown(BankPassActivity.this,getcode);
                }
                break;
            case R.id.bpass_password:
                confirmInput = false;
                showPassDialog();
                break;
            case R.id.bpass_config:
                confirmInput = true;
                showPassDialog();
                break;
            case R.id.bpass_button:
                //提交
                // both fields only show "******", so compare the entered passwords
                String pass = map.get("pass");
                // pass stays null until the first field has been completed, and a null or
                // different "cpass" also fails, so this one toast covers both missing and unequal
                // entries.
                if (pass != null && pass.equals(map.get("cpass"))) {
                    // First of two steps: this asks for a safety code, and the password is only
                    // sent when that reply arrives as what 6.
                    tu.getsafety(userid, token, "partner/setbankpass", handler, 6);
                } else {
                    Toast.makeText(this, "重复密码不一致", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
