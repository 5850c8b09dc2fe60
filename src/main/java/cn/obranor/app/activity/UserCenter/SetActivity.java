/*
 * Settings screen whose rows open password change, phone change, a contact page, a version check
 * or logout. The version check posts the stored id and token through AllenVersionChecker and
 * parses the reply with Gson into a Version. It then compares the server and local version numbers
 * with their dots removed. A newer server version yields UIData shown by the dialog from
 * createVersionDialog; otherwise a toast says the app is current. Logout clears the preferences,
 * opens LoginActivity and finishes both MainActivity.instance and this screen, and onDestroy
 * cancels pending version requests and queued handler messages.
 */
package cn.obranor.app.activity.UserCenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.activity.CourseDetailActivity;
import cn.obranor.app.activity.LoginActivity;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.model.Version;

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

/**
 * Every clickable row registered in initView is routed to this activity's onClick, which branches
 * on the view id.
 */
public class SetActivity extends CheckActivity implements View.OnClickListener {
    //版本信息
    private String[] version;
    //ui控件定义...
    private TextView setcompany;
    private TextView setcheck;
    /**
     * Reassigned by each navigation branch of onClick, so after a click it no longer holds the
     * launching intent stored by init.
     */
    private Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_set);
        data = new HashMap<String, Object>();
        // Index 1 of this array is the version string that initView displays and the handler
        // compares against, so it must be filled before initView runs.
        version = tu.getVersionInfo(this);
        // Must follow the getVersionInfo call, because initView reads version[1] to build the
        // check row's label.
        initView();
        init();
    }

    private void query() {
        HttpParams params = new HttpParams();
        // Stored id and token are sent as POST parameters; a missing key is sent as an empty
        // string.
        params.put("id",sp.getString("id",""));
        params.put("token",sp.getString("token",""));
        AllenVersionChecker
                .getInstance()
                .requestVersion()
                .setRequestUrl("https://api.versionhost.example/v4/system/version")
                .setRequestMethod(HttpRequestMethod.POST)
                .setRequestParams(params)
                .request(new RequestVersionListener() {
                    @Override
                    public UIData onRequestVersionSuccess(DownloadBuilder downloadBuilder, String result) {
                        // The raw reply is first parsed into the common ReturnJson envelope; the
                        // Version payload is taken from its return data only when checkCode
                        // returns true.
                        ReturnJson mydata = new Gson().fromJson(result, ReturnJson.class);
                        if (tu.checkCode(SetActivity.this, mydata)) {
                            //Gson解析
                            Version version = tu.fromJson(mydata.getReturndata().toString(), Version.class);
                            String[] iosversion = tu.getVersionInfo(SetActivity.this);
                            // Dots are stripped before comparing numbers, e.g. server "2.1.0"
                            // becomes 210 and local "2.0.5" becomes 205, so 210 > 205 offers an
                            // update.
                            int listcode = Integer.valueOf(version.getCode().replace(".", "")).intValue();
                            int localcode = Integer.valueOf(iosversion[1].replace(".", "")).intValue();
                            if (listcode > localcode) {
                                // Every stored preference, including the id and token used above,
                                // is erased before the update dialog is offered.
                                SharedPreferences.Editor editor = sp.edit();
                                editor.clear();
                                editor.commit();
                                // Title, content and download URL travel in this UIData to
                                // getCustomVersionDialog, which reads the title and content back
                                // out.
                                return UIData.create().setContent("亿付管家更新版本：" + version.getCode()).setDownloadUrl(version.getDownload()).setTitle("版本更新");
                            } else {
                                Toast.makeText(SetActivity.this, "现在已经是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Reached when checkCode fails or the local version is not lower, so no
                        // update data is returned.
                        return null;
                    }

                    // Request failures are dropped silently, with no toast or retry.
                    @Override
                    public void onRequestVersionFailure(String message) {

                    }
                }).setCustomVersionDialogListener(createVersionDialog()).executeMission(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any version request still in flight so its callback cannot reach this finished
        // activity.
        AllenVersionChecker.getInstance().cancelAllMission();
        // Passing null removes every queued message and callback for this handler.
        handler.removeCallbacksAndMessages(null);
    }

    private CustomVersionDialogListener createVersionDialog() {
        return new CustomVersionDialogListener() {
            @Override
            public Dialog getCustomVersionDialog(Context context, UIData versionBundle) {
                // The dialog uses the library's custom style with a two-button layout; only its
                // title and message views are filled from the UIData.
                BaseDialog baseDialog = new BaseDialog(context, R.style.versionCheckLibCustomDialog, R.layout.custom_dialog_two_layout);
                TextView textView = baseDialog.findViewById(R.id.tv_title);
                TextView msg = baseDialog.findViewById(R.id.tv_msg);
                textView.setText(versionBundle.getTitle());
                msg.setText(versionBundle.getContent());
                // Touching outside the dialog dismisses it.
                baseDialog.setCanceledOnTouchOutside(true);
                return baseDialog;
            }
        };
    }

    /**
     * 初始化控件
     **/
    private void initView() {
        setcheck = (TextView) findViewById(R.id.set_ckeck);
        // Label shows the local version string, the same value that version checks compare
        // against.
        setcheck.setText("版本检测(目前版本为：" + version[1] + ")");
        setcompany = (TextView) findViewById(R.id.set_company);
        findViewById(R.id.set_modfiy).setOnClickListener(this);//修改密码
        findViewById(R.id.set_ckeck).setOnClickListener(this);//版本检测
        findViewById(R.id.set_contact).setOnClickListener(this);//联系我们
        findViewById(R.id.set_logout).setOnClickListener(this);//退出登录
        findViewById(R.id.set_tel).setOnClickListener(this);//修改手机号码
    }

    private void init() {
        // Keeps the launching intent, though any click in onClick replaces it.
        intent = getIntent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_modfiy:
                // Each detail screen receives a header title, an empty fun value and back set to
                // "set".
                intent = new Intent(this, PasswordActivity.class);
                intent.putExtra("header","修改密码");
                intent.putExtra("fun","");
                intent.putExtra("back","set");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.set_ckeck:
                // Runs a fresh version request on every press of the check row.
                query();
                break;
            case R.id.set_tel:
                intent = new Intent(this, MobileActivity.class);
                intent.putExtra("header","修改电话号码");
                intent.putExtra("fun","");
                intent.putExtra("back","set");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.set_contact:
                intent = new Intent(this, CourseDetailActivity.class);
                // A relative page path is passed to CourseDetailActivity to load the contact page.
                intent.putExtra("url","mobile/about/index/id/2.html");
                intent.putExtra("header", "联系我们");
                intent.putExtra("fun", "");
                intent.putExtra("back", "set");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
            case R.id.set_logout:
                // Logout erases every stored preference, so the id and token are gone before the
                // login screen opens.
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.commit();
                //返回登录界面
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                //关闭主页
                MainActivity.instance.finish();
                finish();
                break;
        }
    }

    /**
     * Message 0 shows the generic error toast; message 2 carries a ReturnJson whose Version is
     * compared to the local version string.
     */
    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(SetActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    ReturnJson mydata2 = (ReturnJson) msg.obj;
                    if (tu.checkCode(SetActivity.this, mydata2)) {
                        //Gson解析
                        Version list = tu.fromJson(mydata2.getReturndata().toString(), Version.class);
                        // Compares whole version strings for exact equality, unlike query, which
                        // compares the numbers left after removing dots.
                        if (list.getCode().equals(version[1])) {
                            Toast.makeText(SetActivity.this, "现在已经是最新版本", Toast.LENGTH_SHORT).show();
                        } else {
                            String detail = "是否更新版本：" + list.getCode();
                            // A differing version opens a confirm dialog carrying the version text
                            // and its download link.
                            tu.showConfirmDialog(SetActivity.this, detail, list.getDownload());
                        }
                    }
                    break;

            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    }).get());
}
