/*
 * Adds a new delivery address or edits an existing one, then returns to the address list. onCreate
 * wires the views, then init reads the launching intent and initData fills the form. A non-empty
 * "address" array switches the form to edit mode, and an "isdefault" extra forces the default
 * flag. Tapping the area field opens a city picker that writes into it. Tapping the submit button
 * opens a progress dialog and calls query, whose reply is handled under code 2. On success the
 * handler updates the stored address count, posts EventBus events, opens a new AddressActivity and
 * finishes this one.
 */
package cn.obranor.app.activity.UserCenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.MessageEvent;
import cn.obranor.app.R;
import cn.obranor.app.citypicker.CityPickerDialog;
import cn.obranor.app.citypicker.OnSureLisener;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.util.ToolUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AddAddressActivity extends CheckActivity implements View.OnClickListener {
    private CityPickerDialog dialog;
    private EditText a_name, a_tel, a_add;
    private TextView a_area, add_btn;
    private String backlist;
    private String[] addressData;
    private String isdefault;
    private Switch a_switch;
    /**
     * Empty for a new address. In edit mode it holds the first element of the "address" extra. It
     * is sent as addressid, and the handler checks whether it is empty to decide if the stored
     * count grows.
     */
    private String address_id = "";
    /**
     * Default flag sent as "1" or "0". It starts at "0" and is changed by the switch, by an
     * existing default entry, or by the isdefault extra.
     */
    private String a_default = "0";
    private AlertDialog dialogs;
    private SharedPreferences sp;
    private Intent intent;

    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //请求错误
                    dialogs.dismiss();
                    Toast.makeText(AddAddressActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    //地址更改/新增
                    ReturnJson result = (ReturnJson) msg.obj;
                    if (tu.checkCode(AddAddressActivity.this, result)) {
                        // Only a new address raises the stored count. For example, a count of 2
                        // becomes 3 after adding but stays 2 after an edit.
                        if (address_id.isEmpty()) {
                            int count = sp.getInt("addresscount", 0);
                            sp.edit().putInt("addresscount", count + 1).apply();
                        }
                        // The 500 ms timer only delays the navigation; the ticks do nothing and
                        // all the work is in onFinish.
                        new CountDownTimer(500, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                //发消息更新收货地址
                                EventBus.getDefault().post(new MessageEvent("address"));

                                //更新收货地址数量
                                Map<String, Object> map = new HashMap<>();
                                // The count is read back after the increment above, so listeners
                                // receive the updated value.
                                map.put("addresscount", sp.getInt("addresscount", 0));
                                EventBus.getDefault().post(new MessageEvent(map));

                                //新建地址完成转移页面
                                intent = new Intent(AddAddressActivity.this, AddressActivity.class);
                                intent.putExtra("header", "收货地址");
                                intent.putExtra("fun", "");
                                intent.putExtra("back", "cart");
                                Toast.makeText(AddAddressActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                //退出本页面
                                dialogs.dismiss();
                                finish();
                            }
                        }.start();
                    } else {
                        //状态不ok,关闭请求弹窗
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
        setContentView(R.layout.activity_user_addaddress);
        initView();
        init();
    }

    private void initView() {
        a_add = (EditText) findViewById(R.id.add_add);
        a_name = (EditText) findViewById(R.id.add_name);
        a_tel = (EditText) findViewById(R.id.add_tel);
        a_area = (TextView) findViewById(R.id.add_area);
        add_btn = (TextView) findViewById(R.id.add_btn);
        a_switch = (Switch) findViewById(R.id.add_default);
        add_btn.setOnClickListener(this);
        a_area.setOnClickListener(this);
    }

    private void init() {
        intent = getIntent();
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        data = new HashMap<>();
        tu = new ToolUtil();
        dialog = new CityPickerDialog(this);
        initData();
    }

    private void initData() {
        addressData = intent.getStringArrayExtra("address");
        isdefault = intent.getStringExtra("isdefault");
        // The array order matches the one AddressActivity builds: id, contact, mobile, area,
        // street address and default label. An empty array means a new address.
        if (addressData.length > 0) {
            add_btn.setText("修改地址");
            address_id = addressData[0];
            a_name.setText(addressData[1]);
            a_tel.setText(addressData[2]);
            a_area.setText(addressData[3]);
            a_add.setText(addressData[4]);
            // The sixth element is the list's default label. An address that is already default
            // keeps a_default at "1" and hides the switch, so it cannot be unset from this screen.
            if (addressData[5].equals("已设为默认")) {
                a_default = "1";
                a_switch.setVisibility(View.GONE);
            }
        }
        // AddressActivity passes "1" here after the last address is deleted, so the next address
        // is saved as default with no switch shown.
        if (isdefault != null) {
            a_switch.setVisibility(View.GONE);
            a_default = isdefault;
        }
        a_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    a_default = "1";
                } else {
                    a_default = "0";
                }
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_area:
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(String address) {
                        a_area.setText(address);
                    }
                });
                dialog.show();
                break;
            case R.id.add_btn:
                // The dialog must exist before query runs, because both the error path and the
                // success path in handler dismiss it.
                dialogs = tu.ProgressDialog(this);
                query();
                break;
        }
    }

    private void query() {
        data.clear();
        data.put("address", a_add.getText());
        data.put("area", a_area.getText());
        data.put("contact", a_name.getText());
        data.put("mobile", a_tel.getText());
        data.put("isdefault", a_default);
        // An empty address_id is sent when the address is new.
        data.put("addressid", address_id);
        data.put("id", userid);
        data.put("token", token);
        tu.interquery("partner/addressmodify", data, handler, 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops replies still queued for handler so none is handled after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
