/*
 * Signs a user in by phone number and password, saves the returned account fields and opens the
 * main screen. A login tap first fetches the server's version in fetchVersion; a newer version
 * opens the update dialog instead of logging in, otherwise doLogin sends the credentials and the
 * reply arrives in the handler as message 1. Message 1 stores the account data, checks the version
 * again, and either shows the update dialog, goes straight to the main screen, or first registers
 * the push ID (message 2). The data map, both preference files and the notice array are shared by
 * these steps.
 */
package cn.obranor.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.BaseActivity;
import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.api.ApiSubscriber;
import cn.obranor.app.api.NetErrorException;
import cn.obranor.app.api.RetrofitService;
import cn.obranor.app.bean.VersionBean;
import cn.obranor.app.model.Login;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.util.ToolUtil;
import cn.jpush.android.api.JPushInterface;

import com.allenliu.versionchecklib.BaseDialog;
import com.allenliu.versionchecklib.core.http.HttpParams;
import com.allenliu.versionchecklib.core.http.HttpRequestMethod;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout l_layout;
    private EditText loginTel;
    private EditText loginPass;
    /**
     * Dispatches results by msg.what: 0 shows a generic error toast, 1 is the login reply sent by
     * doLogin, and 2 is the reply to the push registration sent from case 1.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(LoginActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    ReturnJson rj = (ReturnJson) msg.obj;
                    // When the reply fails this check, the method returns at once, so nothing is
                    // stored and the user stays on this screen.
                    boolean flag = tu.checkCode(LoginActivity.this, rj);
                    if (!flag)
                        return false;
                    Login lg = tu.fromJson(rj.getReturndata().toString(), Login.class);
                    // Each key is committed separately to UserInfo; grade is stored as text by
                    // appending an empty string.
                    sp.edit().putString("referral", lg.getReferral()).commit();
                    sp.edit().putString("token", lg.getToken()).commit();
                    sp.edit().putString("id", lg.getId()).commit();
                    sp.edit().putString("telephone", lg.getTelephone()).commit();
                    sp.edit().putString("grade", lg.getGrade() + "").commit();
                    // UserQuick keeps the typed password and the server's phone number so that
                    // init can prefill both fields on the next launch.
                    quick.edit().putString("pass", loginPass.getText().toString()).commit();
                    quick.edit().putString("tel", lg.getTelephone()).commit();
                    // The notice array is only replaced when notice_type is 1; otherwise it keeps
                    // its previous value, which is null on first login, and gomain passes that
                    // along.
                    if (lg.getNotice_type() == 1) {
                        ary = new String[]{lg.getNotice().getTitle(), lg.getNotice().getContent()};
                    }
                    // Versions are compared by removing the dots and parsing the digits as one
                    // integer, e.g. server "2.1.0" gives 210 against a local "2.0.5" at 205, so
                    // the update dialog is shown and the main screen is not opened.
                    int locality_version = Integer.valueOf(lg.getVersion().replace(".", "")).intValue();
                    int current_version = Integer.valueOf(version[1].replace(".", "")).intValue();
                    if (locality_version > current_version) {
                        //这里做版本更新
                        showVersionDialog(lg.getVersion(), lg.getDownload());
                    } else {
                        Log.d("TAG", "handleMessage: "+JPushInterface.getRegistrationID(LoginActivity.this));
                        // An empty registration ID skips the server call and opens the main screen
                        // directly.
                        if (JPushInterface.getRegistrationID(LoginActivity.this).equals("")) {
                            gomain();
                        } else {
                            // The shared map still holds the login fields, so it is cleared before
                            // the push registration parameters are put in.
                            data.clear();
                            data.put("id", lg.getId());
                            data.put("token", lg.getToken());
                            data.put("registrationID", JPushInterface.getRegistrationID(LoginActivity.this));
                            // The reply returns to this handler as message 2.
                            tu.interquery("partner/jiguang",data, handler, 2);
                        }
                    }
                    break;
                case 2:
                    rj = (ReturnJson) msg.obj;
                    flag = tu.checkCode(LoginActivity.this, rj);
                    // The main screen opens only after the registration reply passes the same
                    // check as the login reply.
                    if (flag)
                        gomain();
                    break;
            }
            return false;
        }
    }).get());
    /**
     * Filled in init; only element 1, the installed version string, is read in this class.
     */
    private String[] version;

    /**
     * UserInfo preferences holding the session fields; the update dialog's cancel action clears
     * them.
     */
    private SharedPreferences sp;
    /**
     * UserQuick preferences holding the saved phone number and password, which no code here
     * clears.
     */
    private SharedPreferences quick;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        // Runs after initView because init writes into the views that initView looks up.
        init();
    }

    private void initView() {
        l_layout = (LinearLayout) findViewById(R.id.login_layout);
        loginTel = (EditText) findViewById(R.id.login_tel);
        loginPass = (EditText) findViewById(R.id.login_pass);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.login_regedit).setOnClickListener(this);
        findViewById(R.id.login_forget).setOnClickListener(this);
    }

    private void init() {
        int result_status = 0;
        // A resource id of 0 means the system dimension was not found, and then neither the
        // padding nor the light status bar flag is applied.
        int result_id = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (result_id > 0) {
            result_status = this.getResources().getDimensionPixelSize(result_id); //状态栏高度
            // Top padding equal to the status bar height keeps the layout content below the bar.
            l_layout.setPadding(0, result_status, 0, 0);//根据状态栏高度定义控件顶部的距离
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏背景色变为浅色
        }
        // One map is reused for every request from this screen, and each user clears it before
        // putting new keys.
        data = new HashMap<>();
        sp = getSharedPreferences("UserInfo", 0);
        quick = getSharedPreferences("UserQuick", 0);//保存常用数据，账号密码
        tu = new ToolUtil();
        version = tu.getVersionInfo(this);
        //判断是否有之前登陆过的账号密码
        if (quick.getString("tel", "").length() > 0 && quick.getString("pass", "").length() > 0) {
            // Only restores when both the saved phone number and the saved password are non-empty.
            loginTel.setText(quick.getString("tel", ""));
            loginPass.setText(quick.getString("pass", ""));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any version check or download still running, and removes queued handler
        // messages, so no callback acts on a finished activity.
        AllenVersionChecker.getInstance().cancelAllMission();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds a download-only mission from the given version label and URL, shown through the
     * custom dialog from createVersionDialog.
     */
    private void showVersionDialog(String locality_version, String download_url) {
        DownloadBuilder builder = AllenVersionChecker
                .getInstance()
                .downloadOnly(
                        UIData.create()
                                .setContent("亿付管家更新版本：" + locality_version)
                                .setDownloadUrl(download_url)
                                .setTitle("版本更新")
                );
        builder.setCustomVersionDialogListener(createVersionDialog()).executeMission(this);
    }

    private void gomain() {
        intent = new Intent(LoginActivity.this, MainActivity.class);
        // Passes the notice title and content as the "main" extra; this is null when no notice was
        // received.
        intent.putExtra("main", ary);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        // Finishing removes the login screen from the back stack, so Back from the main screen
        // does not return here.
        finish();
    }

    private String[] ary;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                String tel1 = loginTel.getText().toString();
                String pass = loginPass.getText().toString();
                // Both fields must be non-empty before any network request is made; otherwise only
                // a toast is shown.
                if (!tel1.isEmpty() && !pass.isEmpty()) {
                    fetchVersion(tel1, pass);
                } else {
                    Toast.makeText(LoginActivity.this, "请输入账号密码！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.login_regedit:
                intent = new Intent(LoginActivity.this, RegeditActivity.class);
                intent.putExtra("header", "注册");
                intent.putExtra("back", "login");
                // The registration and password reset screens get the same extras: a header text,
                // back set to "login" and an empty fun value.
                intent.putExtra("fun", "");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.login_forget:
                intent = new Intent(LoginActivity.this, ForgetActivity.class);
                intent.putExtra("header", "忘记密码");
                intent.putExtra("back", "login");
                intent.putExtra("fun", "");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
        }
    }

    private void fetchVersion(final String userName, final String password) {
        // The version check always runs before any login attempt.
        RetrofitService.fetchVersion("123", "")
                .subscribeWith(new ApiSubscriber<VersionBean>() {
                    @Override
                    public void onNext(VersionBean versionBean) {
                        // If the reply is null or lacks a code or download URL, the login goes
                        // ahead without an update prompt.
                        if (versionBean != null && !TextUtils.isEmpty(versionBean.getCode()) && !TextUtils.isEmpty(versionBean.getDownload())) {
                            // Uses the same dot-stripping comparison as handler case 1.
                            String locality_version = versionBean.getCode().replace(".", "");
                            String version1 = version[1].replace(".", "");
                            try {
                                int locality_versionI = Integer.valueOf(locality_version);
                                int current_version = Integer.valueOf(version1);
                                if (locality_versionI > current_version) {
                                    // A newer server version only shows the update dialog; doLogin
                                    // is not called, so the user is not signed in.
                                    showVersionDialog(versionBean.getCode(), versionBean.getDownload());
                                } else {
                                    doLogin(userName, password);
                                }
                            } catch (NumberFormatException e) {
                                // A version string that does not parse as an integer skips the
                                // update check instead of blocking the login.
                                e.printStackTrace();
                                doLogin(userName, password);
                            }
                        } else {
                            doLogin(userName, password);
                        }
                    }

                    @Override
                    protected void onFail(NetErrorException e) {
                        // On network failure only the error message is shown, and no login is
                        // attempted.
                        Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Hashes the password and posts it with the phone number; the reply arrives in the handler as
     * message 1.
     */
    private void doLogin(String userName, String password) {
        String md5_pass = tu.md5(password);
        data.clear();
        data.put("telephone", userName);
        // The last two characters of the digest are dropped, so a 32-character hash is sent as its
        // first 30 characters.
        data.put("password", md5_pass.substring(0, md5_pass.length() - 2));
        tu.interquery("partner/login", data, handler, 1);
    }

    /**
     * An alternative login that sends the request through the version checker library instead of
     * the handler, using the same trimmed hash and the same stored fields.
     */
    private void submitLogin() {
        HttpParams params = new HttpParams();
        String md5_pass = tu.md5(loginPass.getText().toString());
        params.put("telephone", loginTel.getText().toString());
        params.put("password", md5_pass.substring(0, md5_pass.length() - 2));

        AllenVersionChecker
                .getInstance()
                .requestVersion()
                .setRequestUrl("https://api.backend.example/v4/partner/login")
                .setRequestMethod(HttpRequestMethod.POST)
                .setRequestParams(params)
                .request(new RequestVersionListener() {
                    @Override
                    public UIData onRequestVersionSuccess(DownloadBuilder downloadBuilder, String result) {
                        // The raw response is parsed straight into ReturnJson here, since this
                        // route does not go through the handler.
                        ReturnJson rj = new Gson().fromJson(result, ReturnJson.class);
                        boolean flag = tu.checkCode(LoginActivity.this, rj);
                        // A failed check skips everything and falls through to returning null.
                        if (flag) {
                            Login lg = tu.fromJson(rj.getReturndata().toString(), Login.class);
                            sp.edit().putString("referral", lg.getReferral()).commit();
                            sp.edit().putString("token", lg.getToken()).commit();
                            sp.edit().putString("id", lg.getId()).commit();
                            sp.edit().putString("telephone", lg.getTelephone()).commit();
                            sp.edit().putString("grade", lg.getGrade() + "").commit();
                            quick.edit().putString("pass", loginPass.getText().toString()).commit();
                            quick.edit().putString("tel", lg.getTelephone()).commit();
                            if (lg.getNotice_type() == 1) {
                                ary = new String[]{lg.getNotice().getTitle(), lg.getNotice().getContent()};
                            }
                            int locality_version = Integer.valueOf(lg.getVersion().replace(".", "")).intValue();
                            int current_version = Integer.valueOf(version[1].replace(".", "")).intValue();
                            if (locality_version > current_version) {
                                //这里做版本更新
                                UIData uiData = UIData.create().setContent("亿付管家更新版本：" + lg.getVersion()).setDownloadUrl(lg.getDownload()).setTitle("版本更新");
                                // Returning UIData makes the library show the update dialog built
                                // by createVersionDialog.
                                return uiData;
                            } else {
                                // Same push registration branch as handler case 1; its reply still
                                // goes to the handler as message 2.
                                if (JPushInterface.getRegistrationID(LoginActivity.this).equals("")) {
                                    gomain();
                                } else {
                                    data.clear();
                                    data.put("id", lg.getId());
                                    data.put("token", lg.getToken());
                                    data.put("registrationID", JPushInterface.getRegistrationID(LoginActivity.this));
                                    tu.interquery("partner/jiguang",data, handler, 2);
                                }
                            }
                        }
                        // Null means no update dialog is shown.
                        return null;
                    }

                    @Override
                    public void onRequestVersionFailure(String message) {
                    }
                })
                .setCustomVersionDialogListener(createVersionDialog()).executeMission(this);
    }

    /**
     * Supplies the dialog layout used by both update routes, filling in the title and content from
     * the UIData it receives.
     */
    private CustomVersionDialogListener createVersionDialog() {
        return new CustomVersionDialogListener() {
            @Override
            public Dialog getCustomVersionDialog(Context context, UIData versionBundle) {
                BaseDialog baseDialog = new BaseDialog(context, R.style.versionCheckLibCustomDialog, R.layout.custom_dialog_two_layout);
                TextView tv = (TextView) baseDialog.findViewById(R.id.tv_title);
                TextView dialog_content = (TextView) baseDialog.findViewById(R.id.tv_msg);
                tv.setText(versionBundle.getTitle());
                dialog_content.setText(versionBundle.getContent());
                // Cancelling the update clears every UserInfo key (token, id, telephone and the
                // rest), while the UserQuick entries remain for prefilling.
                baseDialog.setOnCancelCallBack(new BaseDialog.OnCancelCallBack() {
                    @Override
                    public void onCancel() {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.clear();
                        editor.commit();
                    }
                });
                // Lets a tap outside the dialog cancel it.
                baseDialog.setCanceledOnTouchOutside(true);
                return baseDialog;
            }
        };
    }
}
