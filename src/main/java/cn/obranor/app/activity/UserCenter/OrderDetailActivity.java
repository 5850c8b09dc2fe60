/*
 * Shows one order's details: receiver, tracking text, time, address, order number, payment, phone,
 * shipment, a totals line and the list of its goods. init reads the order id from the intent extra
 * "id" and sends a single historydetail query. The reply arrives on handler, where message 2 fills
 * the text views, builds the goods list and its adapter, and attaches the copy-to-clipboard
 * listener; message 0 only shows an error toast. Until that reply, the views keep the values from
 * the layout.
 */
package cn.obranor.app.activity.UserCenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.model.HistoryDetail;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.view.NoScroolListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 详细订单信息
 */
public class OrderDetailActivity extends CheckActivity {

    private Intent intent;

    private NoScroolListView goods_list;
    private SimpleAdapter goods_adapter;   // 商品Adapter
    /**
     * Goods rows, each a map keyed img, nam, num and pri; filled once from the detail reply.
     */
    private List<Map<String, Object>> goods;

    private TextView d_man;
    private TextView d_msg;
    private TextView d_time;
    private TextView d_add;
    private TextView d_sn;
    private TextView d_pay;
    private TextView d_tel;
    private TextView d_txt;
    private TextView d_shipment;
    /**
     * d_no shows the order number with a prefix, while d_sn shows it bare.
     */
    private TextView d_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_orderdetail);

        initView();
        init();
    }

    private void initView() {

        goods_list = (NoScroolListView) findViewById(R.id.detail_list);

        d_man = (TextView) findViewById(R.id.detail_man);
        d_msg = (TextView) findViewById(R.id.detail_msg);
        d_time = (TextView) findViewById(R.id.detail_time);
        d_add = (TextView) findViewById(R.id.detail_address);
        d_sn = (TextView) findViewById(R.id.detail_sn);
        d_pay = (TextView) findViewById(R.id.detail_pay);
        d_tel = (TextView) findViewById(R.id.detail_tel);
        d_txt = (TextView) findViewById(R.id.detail_txt);
        d_shipment = (TextView) findViewById(R.id.detail_shipment);
        d_no = (TextView) findViewById(R.id.detail_no);

    }

    private void init() {

        intent = getIntent();

        data = new HashMap<>();
        goods = new ArrayList<>();
        // The id extra is put there by OrderActivity; if it is absent, getStringExtra returns null
        // and null goes into the request.
        query(intent.getStringExtra("id"));
    }

    /**
     * 执行查询
     */
    private void query(String orderid) {
        // data is the request map created in init.
        data.clear();
        data.put("orderid", orderid);
        data.put("id", userid);
        data.put("token", token);
        // The reply comes back to handler with what 2.
        tu.interquery("machine/historydetail", data, handler, 2);
    }

    /**
     * 数据加载处理
     */
    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 发生错误
                    Toast.makeText(OrderDetailActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    ReturnJson json = (ReturnJson) msg.obj;
                    if (tu.checkCode(OrderDetailActivity.this, json)) {

                        // 保存到实体类中
                        HistoryDetail U_detail = tu.fromJson(json.getReturndata().toString(), HistoryDetail.class);

                        d_man.setText("收货人：" + U_detail.getContact());
                        // d_msg holds the tracking number.
                        d_msg.setText(U_detail.getTrackNumber());
                        d_time.setText(U_detail.getAddtime());
                        d_add.setText("收货地址：" + U_detail.getAddress());
                        d_sn.setText(U_detail.getOrdersn());
                        d_pay.setText(U_detail.getPayment());
                        d_tel.setText(U_detail.getTelephone());
                        d_shipment.setText(U_detail.getShipment());
                        d_no.setText("订单号：" + U_detail.getOrdersn());
                        // Held in a final local so the click listener below can use it.
                        final String ordersn = U_detail.getOrdersn();
                        // The listener is attached only after a reply passes checkCode, so tapping
                        // copy before that does nothing here.
                        findViewById(R.id.detail_copy).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //获取剪贴板管理器
                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // 创建普通字符型ClipData
                                ClipData mClipData = ClipData.newPlainText(null, ordersn);
                                // 将ClipData内容放到系统剪贴板里。
                                cm.setPrimaryClip(mClipData);
                                Toast.makeText(OrderDetailActivity.this, "已复制订单号", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // For example, a sum of 3 gives "共3件商品 合计：￥" followed by tu.moneyformat of
                        // the order price.
                        String order_txt = "共" + U_detail.getSum() + "件商品 合计：￥";
                        order_txt += tu.moneyformat(U_detail.getPrice());
                        d_txt.setText(order_txt);

                        // The rows use the same keys and item layout as the goods rows in
                        // OrderActivity.
                        for (int j = 0; j < U_detail.getGoodsList().size(); j++) {
                            Map<String, Object> item = new HashMap<>();
                            item.put("img", "http://api.shop.example/" + U_detail.getGoodsList().get(j).getImage());
                            item.put("nam", U_detail.getGoodsList().get(j).getName());
                            item.put("num", "购买" + U_detail.getGoodsList().get(j).getNumber() + "台");
                            item.put("pri", "￥" + tu.moneyformat(U_detail.getGoodsList().get(j).getPrice()));
                            OrderDetailActivity.this.goods.add(item);
                        }

                        // The adapter is built only after every goods row has been added.
                        goods_adapter = new SimpleAdapter(OrderDetailActivity.this, OrderDetailActivity.this.goods, R.layout.item_order_goods,
                                new String[]{"img", "num", "nam", "pri"},
                                new int[]{R.id.order_goods_img, R.id.order_goods_num, R.id.order_goods_txt, R.id.order_goods_price});
                        goods_list.setAdapter(goods_adapter);
                        // The binder is set right after setAdapter but before the list lays out
                        // its rows, so images still pass through it.
                        goods_adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                            @Override
                            public boolean setViewValue(View view, Object data, String textRepresentation) {
                                // An ImageView with a String URL is loaded by Glide; returning
                                // false leaves text binding to SimpleAdapter.
                                if( (view instanceof ImageView) & (data instanceof String) ){
                                    ImageView iv = (ImageView)view;
                                    Glide.with(OrderDetailActivity.this).load((String)data).placeholder(R.mipmap.picture_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
                                    return true;
                                }
                                else
                                    return false;
                            }
                        });
                    }
            }

            return false;
        }
    }).get());

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops messages still queued for handler once the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}
