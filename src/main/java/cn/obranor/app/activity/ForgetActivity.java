/*
 * Resets a forgotten password in two server calls. The code link requests an SMS code for the
 * entered phone number and starts a countdown on the link. The submit button first checks that
 * both password fields match, then posts the phone and code to partner/forgetpassword. A
 * successful reply supplies the id, token and safety code that resetpassword sends back with the
 * hashed new password. Every reply comes through the one handler, keyed by msg.what, and each
 * request clears and refills the shared data map.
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
import cn.obranor.app.model.ForgetPassword;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.util.ToolUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {

    private EditText forCode, forCon, forPass, forTel;
    private TextView getcode;
    /**
     * Replies are told apart by msg.what: 5 answers the code request, 1 the code check, 2 the
     * reset, and 0 a failed call. Returning false lets the Handler still run its own handleMessage
     * after this callback.
     */
    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    ReturnJson returnJson = (ReturnJson) msg.obj;
                    if (tu.checkCode(ForgetActivity.this, returnJson)) {
                        Toast.makeText(ForgetActivity.this, R.string.send_code, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    ReturnJson returnJson2 = (ReturnJson) msg.obj;
                    // The reply must pass checkCode and its data string must be longer than 10
                    // characters before it is parsed. A shorter string counts as a failure and
                    // only closes the progress dialog that the submit branch opened.
                    if (tu.checkCode(ForgetActivity.this, returnJson2) && returnJson2.getReturndata().toString().length() > 10) {
                        ForgetPassword forgetPassword = tu.fromJson(returnJson2.getReturndata().toString(), ForgetPassword.class);
                        resetpassword(forgetPassword.getId(), forgetPassword.getToken(), forgetPassword.getSafetycode());
                    } else {
                        dialogs.dismiss();
                    }
                    break;
                case 2:
                    ReturnJson returnJson1 = (ReturnJson) msg.obj;
                    if (tu.checkCode(ForgetActivity.this, returnJson1)) {
                        dialogs.dismiss();
                        Toast.makeText(ForgetActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ForgetActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        finish();
                    } else {
                        dialogs.dismiss();
                    }
                    break;
                case 0:
                    // In this class dialogs is assigned only when the submit button passes the
                    // password match, so a failure from the code request may arrive before any
                    // dialog exists. Cases 1 and 2 dismiss without this check because they only
                    // follow a submit.
                    if (dialogs != null) {
                        dialogs.dismiss();
                    }
                    Toast.makeText(ForgetActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        initView();
        init();
    }

    private void initView() {
        findViewById(R.id.forget_button).setOnClickListener(this);
        forCode = findViewById(R.id.forget_code);
        forCon = findViewById(R.id.forget_config);
        forPass = findViewById(R.id.forget_password);
        forTel = findViewById(R.id.forget_mobile);
        getcode = findViewById(R.id.forget_getcode);
        getcode.setOnClickListener(this);
    }

    private void init() {
        data = new HashMap<>();
        tu = new ToolUtil();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除回调和消息，防止内存泄露
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs off the main thread. It clears the shared map first, so the code field of the earlier
     * request is not sent again, and then posts the credentials from the verification reply. The
     * result comes back as what 2.
     */
    private void resetpassword(int id, String token, String safetycode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    data.clear();
                    data.put("id", id);
                    data.put("token", token);
                    data.put("safetycode", safetycode);
                    data.put("telephone", forTel.getText().toString());
                    String md5 = tu.md5(forPass.getText().toString());
                    // The password is sent as its MD5 digest minus the last two characters, so a
                    // 32-character digest becomes 30 characters. A digest shorter than two
                    // characters makes substring throw; the catch only prints it, so no request
                    // goes out.
                    String pass = md5.substring(0, md5.length() - 2);
                    data.put("password", pass);
                    tu.interquery("partner/resetpassword", data, handler, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_button:
                // Only the two password fields are compared here; the phone and code are sent as
                // typed, and the reply returns as what 1.
                if (forPass.getText().toString().equals(forCon.getText().toString())) {
                    dialogs = tu.ProgressDialog(this);
                    data.clear();
                    data.put("telephone", forTel.getText().toString());
                    data.put("code", forCode.getText().toString());
                    tu.interquery("partner/forgetpassword", data, handler, 1);
                } else {
                    Toast.makeText(ForgetActivity.this, "重复密码不一致", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.forget_getcode:
                if(forTel.getText().toString().isEmpty()){
                    Toast.makeText(ForgetActivity.this, "请输入电话号码", Toast.LENGTH_SHORT).show();
                }else{
                    tu.getcode(forTel.getText().toString(), 1, handler);
                    // The countdown starts as soon as the request is handed off, without waiting
                    // for the reply.
                    tu.CountDown(this, getcode);
                }
                break;
        }
    }
}
