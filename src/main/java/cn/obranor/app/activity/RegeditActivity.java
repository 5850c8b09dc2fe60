/*
 * Registers a new account from a phone number, verification code, referral code and password. The
 * submit button checks the fields in a fixed order and shows a toast only for the first failure.
 * When every check passes, it sends the fields through tu.interquery with what-value 1. The
 * get-code label calls tu.getcode with what-value 5 and starts tu.CountDown on itself. The
 * main-thread handler turns replies 0, 1 and 5 into toasts. On case 1 it also opens LoginActivity
 * and closes this screen.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.BaseActivity;
import cn.obranor.app.R;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.util.ToolUtil;

import java.util.HashMap;

public class RegeditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The what-values 0, 1 and 5 match the numbers passed to tu.interquery and tu.getcode in
     * onClick. Returning false lets Handler's own handleMessage run after this callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(RegeditActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // The cast assumes the sender put a ReturnJson in obj for this what-value.
                    ReturnJson returnJson = (ReturnJson) msg.obj;
                    if (tu.checkCode(RegeditActivity.this, returnJson)) {
                        Toast.makeText(RegeditActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(RegeditActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        // Finishing here means Back from the login screen does not return to this
                        // form.
                        finish();
                    }
                    break;
                case 5:
                    ReturnJson obj = (ReturnJson) msg.obj;
                    if (tu.checkCode(RegeditActivity.this, obj)) {
                        Toast.makeText(RegeditActivity.this, R.string.send_code, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regedit);
        initView();
        init();

    }

    /**
     * These fields are read on each submit; regRef may be prefilled from the launching intent.
     */
    EditText regCode, regTel, regPass, regCon, regRef;
    private TextView getcode;

    private void initView() {
        regCode = (EditText) findViewById(R.id.regedit_code);
        regTel = (EditText) findViewById(R.id.regedit_mobile);
        regPass = (EditText) findViewById(R.id.regedit_password);
        regCon = (EditText) findViewById(R.id.regedit_config);
        regRef = (EditText) findViewById(R.id.regedit_referral);
        getcode = (TextView) findViewById(R.id.regedit_getcode);
        findViewById(R.id.regedit_button).setOnClickListener(this);
        getcode.setOnClickListener(this);
    }

    private void init() {
        // data and tu are created here, after the views, so any click already has both.
        intent = getIntent();
        // The "referral" extra is optional; when it is absent the referral field stays empty.
        if (intent.getStringExtra("referral") != null) {
            regRef.setText(intent.getStringExtra("referral").toString());
        }
        data = new HashMap<>();
        tu = new ToolUtil();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the queued messages keeps a late reply from showing toasts or starting
        // LoginActivity from a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regedit_button:
                // Each later check also tests yes, so only the first failing rule shows a toast.
                // For example, a 10-digit phone with an empty code shows only the phone message.
                Boolean yes = true;
                // The phone number must be exactly 11 characters long.
                if (regTel.getText().length() != 11) {
                    yes = false;
                    Toast.makeText(this, "电话号码必须11位", Toast.LENGTH_SHORT).show();
                }

                // The verification code must be exactly 6 characters long.
                if (regCode.getText().length() != 6 && yes) {
                    yes = false;
                    Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
                }

                // The referral code and the password each need at least 6 characters.
                if (regRef.getText().length() < 6 && yes) {
                    yes = false;
                    Toast.makeText(this, "请填写推荐码", Toast.LENGTH_SHORT).show();
                }

                if (regPass.getText().toString().length() < 6 && yes) {
                    yes = false;
                    Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
                }
                // The confirmation must match the password exactly, with case and spaces counted.
                if (!regPass.getText().toString().equals(regCon.getText().toString()) && yes) {
                    Toast.makeText(this, "重复密码不一致", Toast.LENGTH_SHORT).show();
                    yes = false;
                }
                if (yes) {
                    String pass = tu.md5(regPass.getText().toString());
                    data.put("code", regCode.getText().toString());
                    data.put("referral", regRef.getText().toString());
                    data.put("telephone", regTel.getText().toString());
                    // Sends the tu.md5 result minus its last two characters. For example, a
                    // 32-character result is sent as its first 30 characters.
                    data.put("password", pass.substring(0, pass.length() - 2));
                    // What-value 1 sends the reply to the handler's case 1.
                    tu.interquery("partner/regedit", data, handler, 1);
                }
                break;
            case R.id.regedit_getcode:
                // Only an empty number is rejected here; the 11-digit rule is checked only on
                // submit.
                if (regTel.getText().toString().length() == 0) {
                    Toast.makeText(this, "请输入电话号码", Toast.LENGTH_SHORT).show();
                } else {
                    tu.getcode(regTel.getText().toString(), 5, handler);
                    // The countdown is given the get-code label itself.
                    tu.CountDown(this, this.getcode);
                }
                break;
        }
    }
}
