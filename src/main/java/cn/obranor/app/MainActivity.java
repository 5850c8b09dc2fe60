/*
 * Runs the home screen, which has a four-tab pager, the share and merchant entry points, a
 * location lookup and a press-back-twice exit. The radio tab bar and the ViewPager keep each other
 * in sync: ChangeIndexView maps a checked button id to a page, and ChangeRadioView maps a settled
 * page back to its button. The merchant flow runs in this order: queryMerchantInfo, then
 * checkBindStatus, then the handler's what==1 branch, then either NewPayActivity or
 * showBindDialog, which leads to requestCamera and BindVFActivity. Location starts in onCreate
 * once fine-location permission is held, and the client is released in onDestroy.
 */
package cn.obranor.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.obranor.app.activity.ActivityActivity;
import cn.obranor.app.activity.BindVFActivity;
import cn.obranor.app.activity.MerchantSignupActivity;
import cn.obranor.app.activity.NewPayActivity;
import cn.obranor.app.activity.NoneActivity;
import cn.obranor.app.activity.ShareActivity;
import cn.obranor.app.adapter.IndexFragmentPagerAdapter;
import cn.obranor.app.api.ApiSubscriber;
import cn.obranor.app.api.NetErrorException;
import cn.obranor.app.api.RetrofitService;
import cn.obranor.app.bean.MerchantBean;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.widget.dialog.MessageDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends CheckActivity implements
        RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    /**
     * Page indexes for the pager; they also index the rb array, so button order must match page
     * order.
     */
    public static final int PAGE_ONE = 0;
    public static final int PAGE_TWO = 1;
    public static final int PAGE_THREE = 2;
    public static final int PAGE_FOUR = 3;
    private RadioGroup rg_tab_bar;
    private RadioButton rb[] = new RadioButton[4];
    private Map<String, Object> data;
    private List<Map<String, Object>> qrlist;

    /**
     * Static handle set to this activity in initView and never cleared here.
     */
    public static AppCompatActivity instance;
    private ViewPager vpager;
    private IndexFragmentPagerAdapter mAdapter;
    private Intent intent;
    /**
     * Receives the bind-check result as a ReturnJson in msg.obj under what 1, the same code
     * checkBindStatus passes along with this handler.
     */
    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                ReturnJson state = (ReturnJson) msg.obj;
                cancelProgressDialog();
                // A null result and a blank message both count as a failed query and leave isBind
                // unchanged.
                if (state == null || TextUtils.isEmpty(state.getMessage())) {
                    Toast.makeText(MainActivity.this, "查询商户是否激活绑定失败", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Only a message containing this success text opens payment; any other non-empty
                // message leads to the bind dialog.
                if (state.getMessage().contains("已激活绑定成功")) {
                    // 已经激活绑定
                    isBind = true;
                    Intent intent = new Intent(MainActivity.this, NewPayActivity.class);
                    startActivity(intent);
                } else {
                    isBind = false;
                    showBindDialog();
                }
            }
            return false;
        }
    }).get());
    private boolean isBind;
    private AMapLocationClient locationClient;

    /**
     * Any message here closes the double-back window by clearing isExit; exit posts it 800 ms
     * after the first press.
     */
    Handler mHandler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            isExit = false;
            return false;
        }
    }).get());
    private boolean isExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        init();
        // Location starts at once when fine location is already granted; otherwise it waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            startLocation();
        }else {
            // When a rationale is due, only a toast is shown and no request is made, so location
            // does not start on this launch.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)){
                Toast.makeText(this, "需要位置权限", Toast.LENGTH_SHORT).show();
            }else {
                // Request code 100 must match the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},100);
            }
        }
        Log.d("Location_X", "MainActivie");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("Location_X", "onRequestPermissionsResult");
        if (requestCode == 100) {
            Log.d("Location_X", "requestCode1 ");
            // Only the first result is checked, which is fine location, the first permission in
            // the request; coarse location alone does not start location.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Location_X", "requestCode2 ");
                // 权限已被授予，启动定位
                startLocation();
            } else {
                Log.d("Location_X", "requestCode3 ");
            }
        }
    }
    /**
     * Builds a new client on the application context each time, so the client does not hold this
     * activity, and sends every fix to updateAMapLocation.
     */
    private void startLocation() {
        // 初始化定位客户端
        locationClient = new AMapLocationClient(this.getApplicationContext());

        // 设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                updateAMapLocation(amapLocation);
            }
        });

        // 创建定位选项（未应用到客户端）
        AMapLocationClientOption locationOption = new AMapLocationClientOption();

        // 开始定位
        locationClient.startLocation();
    }

    /**
     * Logs the coordinates only; nothing is stored or sent.
     */
    private void updateAMapLocation(AMapLocation amapLocation) {
        if (amapLocation != null) {
            double latitude = amapLocation.getLatitude();
            double longitude = amapLocation.getLongitude();

            // 在日志中输出经纬度信息
            Log.d("Location_X", "latitude: " + latitude);
            Log.d("Location_X", "longitude: " + longitude);
        } else {
            // 定位失败的处理
            Log.d("Location_X", "无法获取位置信息");
        }
    }

    private void initView() {
        instance = this;
        // Access is chosen by the stored grade. Grade "0" or "3" opens NoneActivity, and every
        // other value opens ShareActivity, including the "" default when no grade is stored.
        findViewById(R.id.rb_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sp.getString("grade", "").equals("0") || sp.getString("grade", "").equals("3")) {   //为普通用户时
                    intent = new Intent(MainActivity.this, NoneActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

                } else {
                    intent = new Intent(MainActivity.this, ShareActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            }
        });
    }

    /**
     * RxPermissions emits one boolean per request; BindVFActivity opens only when camera access is
     * granted.
     */
    private void requestCamera() {
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission
                .request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {   //权限申请通过
                        startActivity(new Intent(this, BindVFActivity.class));
                    } else {  //权限申请不通过

                        Toast.makeText(this, "你尚未开启相机权限去开启", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    public static final int REQ_SIGN_MERCHANT = 1024;

    /**
     * Step one of the merchant check. A merchant record leads on to checkBindStatus with the
     * progress dialog still showing, and each failure path dismisses it.
     */
    private void queryMerchantInfo() {
        showProgressDialog();
        RetrofitService.getMerchantInfo(userid)
                .subscribeWith(new ApiSubscriber<MerchantBean>() {
                    @Override
                    public void onNext(MerchantBean merchantBean) {
                        //以正常关联了商户
                        checkBindStatus();
                    }

                    @Override
                    protected void onFail(NetErrorException e) {
                        cancelProgressDialog();
                        // The exact text "请先注册商户" in the error selects the register dialog; any
                        // other error is shown as a toast.
                        if ("请先注册商户".equals(e.getMessage())) {
                            showRegisterDialog();
                        } else {
                            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Reuses the shared data map, so it clears the map before putting in id and token, and leaves
     * no keys from an earlier request.
     */
    private void checkBindStatus() {
        data.clear();
        data.put("id", sp.getString("id", ""));
        data.put("token", sp.getString("token", ""));
        tu.interquery("Product/vfCheckBind", data, handler, 1);
        showProgressDialog();
    }

    private void showRegisterDialog() {
        new MessageDialog(this).setMessage("您尚未注册商户，去注册？")
                .setOnConfirmClickListener(dialog -> {
                    dialog.dismiss();
                    // Starts signup with REQ_SIGN_MERCHANT; onActivityResult only hands the result
                    // to super.
                    MerchantSignupActivity.openActivityForResult(this,REQ_SIGN_MERCHANT);
                }).show();
    }

    private void showBindDialog() {
        new MessageDialog(this).setMessage("您尚未绑定激活，去绑定激活？")
                .setOnConfirmClickListener(dialog -> {
                    dialog.dismiss();
                    requestCamera();
                }).show();
    }

    /**
     * bindViews must run before the rb and vpager fields are used below.
     */
    private void init() {
        intent = getIntent();
        qrlist = new ArrayList<>();
        data = new HashMap<>();
        bindViews();
        rb[PAGE_ONE].setChecked(true);
        if (getIntent().getStringExtra("indexpage") != null) {
            // The "indexpage" extra is a numeric string; a non-numeric value throws
            // NumberFormatException here.
            vpager.setCurrentItem(Integer.valueOf(getIntent().getStringExtra("indexpage")));
            ChangeIndexView(vpager.getCurrentItem());
            ChangeRadioView(vpager.getCurrentItem());
        }

        // The "main" string array holds the notice title at [0] and its detail at [1]. The check
        // only excludes null and empty arrays, so a one-entry array fails at [1].
        if (intent.getStringArrayExtra("main") != null && intent.getStringArrayExtra("main").length > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogStyle);
            final View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_main_notice, null);
            builder.setView(view);
            final AlertDialog dialog = builder.show();
            LinearLayout dialog_layout = (LinearLayout) view.findViewById(R.id.dialog_layout);
            //宽度为屏幕宽度减去80dp
            dialog_layout.setLayoutParams(new LinearLayout.LayoutParams(tu.getScreenWidth(this) - (tu.dp2px(this, 80)), LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView dialog_til = (TextView) view.findViewById(R.id.dialog_til);
            TextView dialog_det = (TextView) view.findViewById(R.id.dialog_det);
            TextView dialog_view = (TextView) view.findViewById(R.id.dialog_view);
            dialog_til.setText(intent.getStringArrayExtra("main")[0]);
            dialog_det.setText(intent.getStringArrayExtra("main")[1].replace("n", " \n"));
            view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Opens the activity page but leaves the notice dialog open, and it overwrites the
            // intent field.
            dialog_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent(MainActivity.this, ActivityActivity.class);
                    intent.putExtra("header", "最新活动");
                    intent.putExtra("fun", "");
                    intent.putExtra("back", "index");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });
        }
    }

    /**
     * Takes a RadioButton id, not a page index; an unknown id leaves the page unchanged.
     */
    private void ChangeIndexView(int view_id) {
        switch (view_id) {
            case R.id.rb_home:
                vpager.setCurrentItem(PAGE_ONE);
                break;
            case R.id.rb_team:
                vpager.setCurrentItem(PAGE_TWO);
                break;
            case R.id.rb_ranking:
                vpager.setCurrentItem(PAGE_THREE);
                break;
            case R.id.rb_myself:
                vpager.setCurrentItem(PAGE_FOUR);
                break;
            default:
                break;
        }

    }

    /**
     * Takes a page index from 0 to 3; any other value checks no button.
     */
    private void ChangeRadioView(int position) {
        switch (position) {
            case PAGE_ONE:
                rb[PAGE_ONE].setChecked(true);
                break;
            case PAGE_TWO:
                rb[PAGE_TWO].setChecked(true);
                break;
            case PAGE_THREE:
                rb[PAGE_THREE].setChecked(true);
                break;
            case PAGE_FOUR:
                rb[PAGE_FOUR].setChecked(true);
                break;
        }

    }

    /**
     * Resizes each tab's top icon, which is index 1 in the (left, top, right, bottom) array, to
     * 4/5 of its minimum size and moves it 5 px down. For a 60×60 icon this gives Rect(0, 5, 48,
     * 53). Every button must have a top drawable, or this throws NullPointerException.
     */
    private void bindViews() {

        mAdapter = new IndexFragmentPagerAdapter(getSupportFragmentManager());
        rg_tab_bar = (RadioGroup) findViewById(R.id.rg_tab_bar);
        rb[0] = (RadioButton) findViewById(R.id.rb_home);
        rb[1] = (RadioButton) findViewById(R.id.rb_team);
        rb[2] = (RadioButton) findViewById(R.id.rb_ranking);
        rb[3] = (RadioButton) findViewById(R.id.rb_myself);
		/*设置按钮大小*/
        for (int i = 0; i < rb.length; i++) {
            Drawable[] drawable = rb[i].getCompoundDrawables();
            Rect r = new Rect(0, 5, drawable[1].getMinimumWidth() * 4 / 5,
                    drawable[1].getMinimumHeight() * 4 / 5 + 5);
            drawable[1].setBounds(r);
            rb[i].setCompoundDrawables(null, drawable[1], null, null);
        }
        // The listener is added after the icons are set; onCheckedChanged relies on vpager, which
        // is assigned just below.
        rg_tab_bar.setOnCheckedChangeListener(this);
        vpager = (ViewPager) findViewById(R.id.vpager);
        vpager.setAdapter(mAdapter);
        vpager.setCurrentItem(0);
        vpager.addOnPageChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        ChangeIndexView(checkedId);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 2 is ViewPager.SCROLL_STATE_SETTLING; the radio is updated as the page settles,
        // not on every scroll step.
        if (state == 2) {
            ChangeRadioView(vpager.getCurrentItem());
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is fully taken over: super is not called, so the default back action never runs and
        // exit() decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Works as a double press within 800 ms. The first press sets isExit, shows a toast and
     * schedules the reset; a second press before the reset sends the user to the home screen and
     * ends the process with System.exit(0).
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 800);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stops and destroys the client only if startLocation ran; setting it to null guards
        // against a second release.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }
}
