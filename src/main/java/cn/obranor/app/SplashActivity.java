/*
 * Shows a launch image chosen by screen aspect ratio, makes sure a persisted random device id
 * exists, and after three seconds moves on. onCreate binds the two image views, then init picks
 * the image and schedules a delayed message. The handler's callback either calls DYHelper.openDYHM
 * or starts MainActivity, and then finishes the splash. onDestroy cancels the pending message, so
 * a splash closed early never navigates.
 */
package cn.obranor.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.obranor.app.util.MMKVTools;
import cn.obranor.app.util.StatusBarCompat;
import cn.obranor.app.util.ToolUtil;
import cn.obranor.app.view.ResizableImageHeightView;
import cn.obranor.app.view.ResizableImageWidthView;
import cn.obranor.hm.DYHelper;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * 闪屏页面
 */
public class SplashActivity extends AppCompatActivity {
    private ToolUtil tu;
    private Intent intent;//跳转意图
    private int width, height;//获取屏幕长、宽像素
    private ResizableImageWidthView widthView;
    private ResizableImageHeightView heightView;
    private static final int SWITCH_MAINACTIVITY = 1000;//跳转mainActivity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initView();//实例化控件
        init();//初始化
        checkDeviceID();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeMessages(SWITCH_MAINACTIVITY);
        super.onDestroy();
    }

    private void checkDeviceID() {
        // The id is created only once: a missing or empty stored value is replaced by a fresh
        // random UUID and saved, so later launches reuse the same id.
        String deviceId = MMKVTools.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            MMKVTools.saveDeviceId(deviceId);
        }
        Log.d("DY_Application", "deviceId:" + deviceId);
    }

    private void initView() {
        widthView = (ResizableImageWidthView) findViewById(R.id.splash_width);
        heightView = (ResizableImageHeightView) findViewById(R.id.splash_height);
    }

    @SuppressWarnings("deprecation")
    private void init() {
        //初始化系统工具类
        tu = new ToolUtil();

        //设置沉侵式状态栏
        StatusBarCompat.translucentStatusBar(this, false);

        //SYSTEM_UI_FLAG_LAYOUT_STABLE
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        //获取屏幕宽高
        width = tu.getScreenWidth(this);
        height = tu.getScreenHeight(this);

        //按屏幕宽高比加载启动页图片
        if ((double) width / (double) height > 0.5) {
            // A width-to-height ratio above 0.5 selects the width-fitted view, e.g. 1080x1920
            // gives 0.5625. A taller 1080x2340 gives about 0.46 and loads the other image into the
            // height-fitted view.
            Glide.with(this).load(R.mipmap.start3_2).into(widthView);
        } else {
            Glide.with(this).load(R.mipmap.start3_1).into(heightView);
        }
        //初始化跳转意图
        intent = new Intent();

        // After 3000 ms this message triggers navigation in mHandler; the same constant is what
        // onDestroy removes.
        mHandler.sendEmptyMessageDelayed(SWITCH_MAINACTIVITY, 3000);
    }

    public Handler mHandler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == SWITCH_MAINACTIVITY) {
                // When DYHelper.hasLoggedDYHM is true, DYHelper.openDYHM is called; otherwise the
                // reused intent field is pointed at MainActivity. Either way the splash finishes,
                // so back does not return to it.
                if (DYHelper.hasLoggedDYHM()) {
                    DYHelper.openDYHM(SplashActivity.this);
                } else {
                    intent.setClass(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
                finish();
            }
            return false;
        }
    }).get());
}
