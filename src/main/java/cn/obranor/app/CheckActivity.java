/*
 * Base for screens that need a logged-in user. onCreate copies the saved profile from the
 * "UserInfo" preferences into protected fields. It then either asks for any missing camera,
 * storage and phone permissions or, when the login keys are absent, closes every tracked activity
 * and opens LoginActivity. Answers to the permission request come back in
 * onRequestPermissionsResult, which only shows toasts. onDestroy hands this activity to
 * ActivityCollector for removal.
 */
package cn.obranor.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.obranor.app.activity.LoginActivity;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.util.ACache;
import cn.obranor.app.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckActivity extends BaseActivity {
    private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 2;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    protected ACache acache;
    protected int addresscount;
    protected String bank;
    protected String grade;
    protected String headimg;
    protected int idauth;
    protected String idcode;
    protected String name;
    protected String nickname;
    protected NoDataLayout nodata;
    /**
     * Each entry is checked on every onCreate, and the missing ones are requested in one batch.
     */
    private String[] permissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CALL_PHONE"};
    protected String rank;
    protected String referral;
    protected SharedPreferences sp;
    protected String telephone;
    protected String token;
    protected int upgrade;
    protected String userid;

    private List<String> mPermissionList = new ArrayList<>();

    @Override // cn.obranor.app.BaseActivity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sp = getSharedPreferences("UserInfo", 0);
        this.tu = new ToolUtil();
        this.acache = ACache.get(this);
        // Absent keys default to "" or 0, so subclasses see empty values rather than null, even on
        // the path that redirects to login.
        this.userid = this.sp.getString("id", "");
        this.token = this.sp.getString("token", "");
        this.referral = this.sp.getString("referral", "");
        this.idcode = this.sp.getString("idcode", "");
        this.telephone = this.sp.getString("telephone", "");
        this.rank = this.sp.getString("rank", "");
        this.grade = this.sp.getString("grade", "");
        this.bank = this.sp.getString("bank", "");
        this.headimg = this.sp.getString("image", "");
        this.nickname = this.sp.getString("nickname", "");
        this.upgrade = this.sp.getInt("upgrade", 0);
        this.idauth = this.sp.getInt("idauth", 0);
        this.addresscount = this.sp.getInt("addresscount", 0);
        this.name = this.sp.getString("name", "");
        // All three of id, token and referral must be non-empty. For example, a saved id and token
        // with an empty referral still counts as logged out.
        if (this.sp.getString("id", "").length() > 0 && this.sp.getString("token", "").length() > 0 && this.sp.getString("referral", "").length() > 0) {
            // Cleared first so only permissions still missing on this run are requested.
            this.mPermissionList.clear();
            for (int i = 0; i < this.permissions.length; i++) {
                // 0 is PackageManager.PERMISSION_GRANTED, so any other result marks the permission
                // as still needed.
                if (ContextCompat.checkSelfPermission(this, this.permissions[i]) != 0) {
                    this.mPermissionList.add(this.permissions[i]);
                }
            }
            if (!this.mPermissionList.isEmpty()) {
                List<String> list = this.mPermissionList;
                // Every missing permission goes under request code 2, so the answer lands in the
                // second branch of onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, list.toArray(new String[list.size()]), MY_PERMISSIONS_REQUEST_CALL_CAMERA);
                return;
            }
            return;
        }
        // Not logged in: go back to the login screen
        ActivityCollector.finishAll();
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        finish();
    }

    @Override // androidx.core.app.ComponentActivity, android.app.Activity
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            // Only the first result is checked, and a denial just shows a toast.
            if (grantResults.length > 0 && grantResults[0] != 0) {
                Toast.makeText(this, "权限已拒绝", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_CALL_CAMERA) {
            for (int i = 0; i < grantResults.length; i++) {
                // Shows one toast per denied permission, but only when the system would show a
                // rationale. A permission denied with "don't ask again" returns false there and is
                // skipped without a toast.
                if (grantResults[i] != 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    Toast.makeText(this, "权限未申请", Toast.LENGTH_LONG).show();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override // cn.obranor.app.BaseActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
