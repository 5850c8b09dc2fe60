/*
 * Shows the user's delivery addresses and lets each one be edited, deleted or made the default.
 * init loads the list through query, and the reply under code 2 is turned into row maps for
 * AddressItemAdapter. A row tap either opens AddAddressActivity with that row's fields, or sends a
 * delete request (code 4) or set-default request (code 3). For those requests the row position is
 * saved in delposition or defposition so the reply can use it. All handler cases read and change
 * the shared address list. The screen also listens on EventBus and closes when AddAddressActivity
 * reports a save.
 */
package cn.obranor.app.activity.UserCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.MessageEvent;
import cn.obranor.app.R;
import cn.obranor.app.adapter.AddressItemAdapter;
import cn.obranor.app.inter.ListItemClickHelp;
import cn.obranor.app.layout.NoDataLayout;
import cn.obranor.app.model.Address;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.view.NoScroolListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddressActivity extends CheckActivity implements View.OnClickListener {
    private Context context;
    /**
     * Row maps keyed nam, tel, def, color, area, add and id. Case 2 appends to this list, so it
     * has to be cleared before each reload.
     */
    private List<Map<String, Object>> address;
    private NoScroolListView address_list;
    private AddressItemAdapter address_adapter;
    private NoDataLayout nodata;
    private Intent intent;
    /**
     * Row positions are saved at tap time and read when the matching reply arrives; a second tap
     * before that reply overwrites them.
     */
    private int delposition;
    private int defposition;

    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //请求错误
                    Toast.makeText(AddressActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    //查询收货地址
                    ReturnJson result2 = (ReturnJson) msg.obj;
                    if (tu.checkCode(AddressActivity.this, result2)) {
                        Address addressAry = tu.fromJson(result2.getReturndata().toString(), Address.class);
                        for (int i = 0; i < addressAry.getAryList().size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("nam", addressAry.getAryList().get(i).getContact());
                            map.put("tel", addressAry.getAryList().get(i).getMobile());
                            // isdefault 0 gives the not-default label on a gray background, and
                            // any other value gives the default label on red. Case 3 writes the
                            // same labels, and AddAddressActivity compares against the default
                            // label.
                            if (addressAry.getAryList().get(i).getIsdefault() == 0) {
                                map.put("def", "设置默认");
                                map.put("color", R.drawable.gray_bill_bg);
                            } else {
                                map.put("def", "已设为默认");
                                map.put("color", R.drawable.red_bg);
                            }
                            map.put("area", addressAry.getAryList().get(i).getArea());
                            map.put("add", addressAry.getAryList().get(i).getAddress());
                            map.put("id", addressAry.getAryList().get(i).getId());
                            address.add(map);
                            // The empty view and adapter are set once per entry, so the adapter
                            // built on the last pass covers the whole list. An empty reply sets
                            // neither of them here.
                            address_list.setEmptyView(nodata);
                            address_adapter = new AddressItemAdapter(context, address, new ListItemClickHelp() {
                                @Override
                                public void onClick(View item, View widget, final int position, int which) {
                                    switch (which) {
                                        case R.id.address_name:
                                        case R.id.address_modify:
                                            intent = new Intent(context, AddAddressActivity.class);
                                            intent.putExtra("header", "更改收货地址");
                                            // Element order must match
                                            // AddAddressActivity.initData: id, name, phone, area,
                                            // street address, then default label.
                                            String[] add = {address.get(position).get("id").toString(), address.get(position).get("nam").toString(), address.get(position).get("tel").toString(),
                                                    address.get(position).get("area").toString(), address.get(position).get("add").toString(), address.get(position).get("def").toString()};
                                            intent.putExtra("address", add);
                                            intent.putExtra("fun", "");
                                            intent.putExtra("back", "close");
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                            break;
                                        case R.id.address_del:
                                            // data still holds id and token from the last query,
                                            // so only addressid is added before the delete call.
                                            data.put("addressid", address.get(position).get("id"));
                                            delposition = position;
                                            tu.interquery("partner/addressdelete", data, handler, 4);
                                            break;
                                        case R.id.address_default:
                                            // Locally exactly one entry ends up marked default,
                                            // and only when the case 3 reply passes the check.
                                            defposition = position;
                                            data.put("addressid", address.get(position).get("id"));
                                            tu.interquery("partner/addressdefault", data, handler, 3);
                                            break;
                                    }
                                }
                            });
                            address_list.setAdapter(address_adapter);
                        }
                    }
                    break;
                case 3:
                    //更新默认地址
                    ReturnJson result3 = (ReturnJson) msg.obj;
                    if (tu.checkCode(AddressActivity.this, result3)) {
                        // With three rows and defposition 1, rows 0 and 2 get the gray not-default
                        // style and row 1 gets the red default style.
                        for (int i = 0; i < address.size(); i++) {
                            //更改默认地址
                            if (i == defposition) {
                                address.get(defposition).put("def", "已设为默认");
                                address.get(defposition).put("color", R.drawable.red_bg);
                            } else {
                                address.get(i).put("def", "设置默认");
                                address.get(i).put("color", R.drawable.gray_bill_bg);
                            }
                        }
                        address_adapter.notifyDataSetChanged();
                        address_list.setAdapter(address_adapter);
                        Toast.makeText(AddressActivity.this, "更新默认地址成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    //删除收货地址
                    ReturnJson result4 = (ReturnJson) msg.obj;
                    if (tu.checkCode(AddressActivity.this, result4)) {
                        Toast.makeText(AddressActivity.this, "删除地址成功", Toast.LENGTH_SHORT).show();
                        //移除掉对应的数据
                        address.remove(delposition);
                        int addresscount = address_adapter.getCount();
                        AddressActivity.this.addresscount = addresscount;
                        if (address_adapter.getCount() > 0) {
                            // Remaining rows are cleared and reloaded from the server, because
                            // case 2 appends to address rather than replacing it.
                            address.clear();
                            query();
                        } else {
                            // With no rows left, the stored count is reset to 0. The user is then
                            // sent to add a new address, which the isdefault extra forces to be
                            // the default, and this screen closes.
                            sp.edit().putInt("addresscount", 0).commit();
                            intent = new Intent(context, AddAddressActivity.class);
                            intent.putExtra("isdefault", "1");
                            intent.putExtra("address", new String[]{});
                            intent.putExtra("header", "新增收货地址");
                            intent.putExtra("fun", "");
                            intent.putExtra("back", "address");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                            finish();
                        }
                    }
                    break;
            }
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_user_address);
        initView();
        init();
    }

    private void initView() {
        address_list = (NoScroolListView) findViewById(R.id.address_list);
        nodata = (NoDataLayout) findViewById(R.id.no_data);
        findViewById(R.id.address_btn).setOnClickListener(this);
    }

    private void init() {
        address = new ArrayList<Map<String, Object>>();
        data = new HashMap<>();
        context = this;
        intent = getIntent();
        query();
    }

    private void query() {
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        tu.interquery("partner/address", data, handler, 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_btn:
                intent = new Intent(this, AddAddressActivity.class);
                // An empty array puts AddAddressActivity in add mode.
                intent.putExtra("address", new String[]{});
                intent.putExtra("header", "编辑地址");
                intent.putExtra("fun", "");
                intent.putExtra("back", "close");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters to match the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // AddAddressActivity posts this after a successful save, just before starting a fresh copy
        // of this screen, so the old copy closes.
        if ("address".equals(event.getMessage())) {
            finish();
        }
    }
}
