/*
 * Changes the account's phone number. A code is sent to the current number while a countdown runs
 * on the code button. Submitting requests a safety code (what 6). The reply posts the hashed
 * password, the code, the safety code and the old and new numbers (what 2). The screen closes on
 * success. The eye icon switches the password field between hidden and visible.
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
 * 修改手机号
 * */

public class MobileActivity extends CheckActivity implements View.OnClickListener {

    //密码查看
    private boolean snew = false;
    private TextView tel_tel, getcode;
    private EditText tel_pass, tel_code, tel_newtel;
    private ImageView tel_see;
    private Handler handler = new Handler((new WeakReference<Handler.Callback>(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(MobileActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    ReturnJson json = (ReturnJson) msg.obj;
                    if (tu.checkCode(MobileActivity.this, json)) {
                        Toast.makeText(MobileActivity.this, R.string.send_code, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 6:
                    ReturnJson safe = (ReturnJson) msg.obj;
                    if (tu.checkCode(MobileActivity.this, safe)) {
                        // Clears keys left from earlier requests so only this request's fields are
                        // sent.
                        data.clear();
                        data.put("id", userid);
                        data.put("token", token);
                        String pwd = tu.md5(tel_pass.getText().toString());
                        // Sends the MD5 hex digest without its last two characters, the same
                        // trimming used on the withdrawal password.
                        data.put("password", pwd.substring(0, pwd.length()-2));
                        data.put("code", tel_code.getText());
                        data.put("safetycode", safe.getReturndata().get("safecode").toString());
                        // telephone is the current number held by the base activity and shown in
                        // tel_tel by init.
                        data.put("telephone", telephone);
                        data.put("newtelephone", tel_newtel.getText());
                        tu.interquery("partner/telephone", data, handler, 2);
                    }
                    break;
                case 2:
                    ReturnJson json2 = (ReturnJson) msg.obj;
                    if (tu.checkCode(MobileActivity.this, json2)) {
                        Toast.makeText(MobileActivity.this, "更改电话成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
            }
            return false;
        }
    })).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_mobile);
        this.initView();
        this.init();
    }

    private void initView() {
        tel_see = (ImageView) findViewById(R.id.tel_see);
        tel_pass = (EditText) findViewById(R.id.tel_pass);
        tel_code = (EditText) findViewById(R.id.tel_code);
        tel_newtel = (EditText) findViewById(R.id.tel_newtel);
        tel_tel = (TextView) findViewById(R.id.tel_tel);
        getcode = (TextView) findViewById(R.id.tel_getcode);
        tel_see.setOnClickListener(this);
        getcode.setOnClickListener(this);
        findViewById(R.id.tel_btn).setOnClickListener(this);
    }

    private void init() {
        data = new HashMap<String, Object>();
        // Shows the current number that the code will be sent to.
        tel_tel.setText(telephone);
    }

    private void query() {
        // The safety-code reply arrives on what 6, which builds and sends the change request.
        tu.getsafety(userid, token, "partner/changepassword", handler, 6);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tel_btn:
                query();
                break;
            case R.id.tel_getcode:
                tu.getcode(telephone, 3, handler);
                // Starts the countdown on the code button as soon as the code is requested,
                // without waiting for the reply.
                tu.CountDown(MobileActivity.this, getcode);
                break;
            case R.id.tel_see:
                // Hidden and visible states each set the icon, the input type and the flag
                // together, so they never disagree.
                if (snew) {
                    tel_see.setImageResource(R.mipmap.biyan);
                    tel_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    snew = false;
                } else {
                    tel_see.setImageResource(R.mipmap.chakan);
                    tel_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    snew = true;
                }
                break;
        }
    }

}
