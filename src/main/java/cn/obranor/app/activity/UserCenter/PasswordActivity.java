/*
 * Changes the user's password in two server round trips, backed by a verification code. Tapping
 * the eye toggles whether the new password is shown. Tapping get-code requests a code for the
 * stored telephone and starts a countdown on that button. Submitting first requests a safety code
 * (what 6). When that reply passes checkCode, the handler reads the new password and the code from
 * the fields and sends a trimmed MD5 of the password, with the safety code, to
 * partner/changepassword. The reply with what 2 then shows a success toast and closes the page.
 */
package cn.obranor.app.activity.UserCenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.model.ReturnJson;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 修改密码页面
 */
public class PasswordActivity extends CheckActivity implements View.OnClickListener {

    private ImageView see_new;
    private EditText pass_new;
    private EditText pass_code;
    private TextView pass_tel;
    private TextView getcode;

    /**
     * True while the new password is shown in plain text; it starts false, so the field is hidden
     * at first.
     */
    private boolean snew = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_password);

        initView();
        init();
    }

    private void initView() {
        see_new = (ImageView) findViewById(R.id.see_new);
        pass_new = (EditText) findViewById(R.id.pass_new);
        pass_code = (EditText) findViewById(R.id.pass_code);
        pass_tel = (TextView) findViewById(R.id.pass_tel);
        getcode = (TextView) findViewById(R.id.pass_getcode);

        see_new.setOnClickListener(this);
        getcode.setOnClickListener(this);
        findViewById(R.id.pass_btn).setOnClickListener(this);
    }

    private void init() {
        // Shown for reference only; the code is always requested for this stored number, not for
        // anything typed.
        pass_tel.setText(telephone);

        data = new HashMap<>();
    }

    /**
     * 执行查询
     */
    private void query() {
        // First step of the change: the safety-code reply arrives as what 6.
        tu.getsafety(userid, token, "partner/changepassword", handler, 6);
    }

    /**
     * 数据加载处理
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ReturnJson json;
            switch (msg.what) {
                case 0:
                    // 发生错误
                    Toast.makeText(PasswordActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    json = (ReturnJson) msg.obj;
                    if (tu.checkCode(PasswordActivity.this, json)) {
                        Toast.makeText(PasswordActivity.this, "更改密码成功", Toast.LENGTH_SHORT).show();
                        // Closes the page only when the change succeeded; a failed reply leaves
                        // the form for another try.
                        finish();
                    }
                    break;
                case 5:    //获取验证码
                    json = (ReturnJson) msg.obj;
                    if (tu.checkCode(PasswordActivity.this, json)) {
                        // Confirms the code request when its reply, delivered as what 5, passes
                        // checkCode.
                        Toast.makeText(PasswordActivity.this, R.string.send_code, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 6:    //修改密码
                    json = (ReturnJson) msg.obj;
                    if (tu.checkCode(PasswordActivity.this, json)) {
                        // The password and code are read from the fields when this reply arrives,
                        // not when the button was tapped, and no empty or length check is made
                        // here.
                        data.clear();
                        data.put("id", userid);
                        data.put("token", token);
                        String str = pass_new.getText().toString();
                        str = tu.md5(str);  //加密
                        // Drops the last two characters; if tu.md5 returns the usual 32-character
                        // hex digest, 30 characters are sent.
                        str = str.substring(0, str.length() - 2);   //裁剪
                        data.put("newpassword", str);
                        // getText() is put into the map as the Editable itself, not as a String.
                        data.put("code", pass_code.getText());
                        // The safecode from the first reply must accompany the change request.
                        data.put("safetycode", json.getReturndata().get("safecode").toString());
                        data.put("telephone", telephone);
                        // The final reply comes back as what 2.
                        tu.interquery("partner/changepassword", data, handler, 2);
                    }
                    break;
            }
            return false;
        }
    }).get());

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.see_new:
                //点击眼睛，根据不同状态更换图片并更改EditText样式
                if (snew) {
                    see_new.setImageResource(R.mipmap.biyan);
                    pass_new.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    snew = false;
                } else {
                    see_new.setImageResource(R.mipmap.chakan);
                    pass_new.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    snew = true;
                }
                break;
            case R.id.pass_getcode:
                //点击获取验证码按钮
                tu.getcode(telephone, 1, handler);
                tu.CountDown(this, getcode);
                break;
            case R.id.pass_btn:
                //点击提交按钮
                query();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops messages still queued for handler so no reply is processed after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
