/*
 * Checkout screen for the local shopping cart. It loads cart rows from ShopDB and shows line
 * items, totals, the personal balance and a delivery address, then places an order paid by Alipay
 * or from the balance. onCreate wires the views; init then reads the intent, fills the list,
 * requests the balance and defaults the pay type to Alipay. Paying runs a chain of requests
 * through one Handler keyed by msg.what: a safety code (6 or 8), then the order (3 or 11). After
 * that comes either an Alipay sign request (4) that leads to AlipayActivity, or a password dialog
 * followed by a balance payment (14).
 */
package cn.obranor.app.activity.UserCenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.MessageEvent;
import cn.obranor.app.R;
import cn.obranor.app.activity.AlipayActivity;
import cn.obranor.app.db.ShopDB;
import cn.obranor.app.model.Address;
import cn.obranor.app.model.Cart;
import cn.obranor.app.model.Income;
import cn.obranor.app.model.Order;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.model.WxJson;
import cn.obranor.app.view.NoScroolListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NonConstantResourceId")
public class CartActivity extends CheckActivity implements View.OnClickListener {
    private Intent intent;

    /**
     * Origin tag from the launching intent; "DYT" makes the order type pos, "DYF" makes it code,
     * and anything else gives vf.
     */
    private String back;

    private ShopDB shopDB;
    private List<Cart> c_list;//购物车中的全部商品

    private TextView c_name, c_tel, c_address, c_num, c_sum, c_btn, tvAlipay, balanceGR;
    private ImageView ivBalanceGR;
    private EditText c_msgtxt;

    private NoScroolListView cart_list;
    private SimpleAdapter cart_adapter;
    private List<Map<String, Object>> carts;
    /**
     * Progress dialog opened when the order is placed; the later payment steps or an error dismiss
     * it.
     */
    private AlertDialog dialog;
    /**
     * Keyboard sheet opened from the password boxes; it is dismissed once the sixth digit is
     * entered.
     */
    private BottomSheetDialog bdialog;
    /**
     * Id of the delivery address sent with the order. It comes from the intent extra or from the
     * default entry in the address reply, and stays 0 if neither sets it.
     */
    private int addressid;
    /**
     * Latest text of the sixth password box, captured in onTextChanged and read in
     * afterTextChanged.
     */
    private CharSequence temp;

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cart);
        initView();
        // initView must run first because init writes to the views through initData and
        // changePayType.
        init();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        cart_list = findViewById(R.id.cart_list);
        c_name = findViewById(R.id.cart_name);
        c_tel = findViewById(R.id.cart_tel);
        c_address = findViewById(R.id.cart_address);

        c_num = findViewById(R.id.cart_num);
        c_sum = findViewById(R.id.cart_sum);

        tvAlipay = findViewById(R.id.cart_zhifubao);
        balanceGR = findViewById(R.id.tv_gr_balance);
        ivBalanceGR = findViewById(R.id.iv_gr_balance);

        c_msgtxt = findViewById(R.id.cart_msgtxt);

        c_btn = findViewById(R.id.cart_btn);

        //监听
        findViewById(R.id.ll_alipay).setOnClickListener(this);
        findViewById(R.id.ll_gr).setOnClickListener(this);
        findViewById(R.id.cart_modify).setOnClickListener(this);
        c_btn.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void init() {
        shopDB = ShopDB.getInstance(this);//生成商品数据库
        intent = this.getIntent();
        back = intent.getStringExtra("back");
        // data must exist before initData runs, because queryBalance puts entries into it without
        // clearing it.
        data = new HashMap<>();
        initData();
        //默认激活支付宝
        changePayType(R.id.ll_alipay);
    }

    /**
     * 触发的事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cart_btn://立即支付
                queryBuy();
                break;
            case R.id.cart_modify://收货地址
                //动画效果
                intent = new Intent(CartActivity.this, AddressActivity.class);
                intent.putExtra("header", "收货地址");
                intent.putExtra("fun", "");
                intent.putExtra("back", "close");
                startActivity(intent);
                // Address selection happens in AddressActivity with back set to close;
                // startActivity does not wait for a result, and this screen stays open.
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                break;

            case R.id.ll_gr:
            case R.id.ll_alipay:
                changePayType(v.getId());
                break;
            default:
                break;
        }
    }

    /**
     * 选择支付方式
     *
     * @param id
     */
    private void changePayType(int id) {
        // Keeps the two pay options mutually exclusive through the selected state of tvAlipay and
        // ivBalanceGR, the same flags queryBuy reads; choosing the option that is already selected
        // changes nothing.
        switch (id) {
            case R.id.ll_alipay:
                if (!tvAlipay.isSelected()) {
                    tvAlipay.setSelected(true);
                    ivBalanceGR.setSelected(false);
                }
                break;
            case R.id.ll_gr:
                if (!ivBalanceGR.isSelected()) {
                    tvAlipay.setSelected(false);
                    ivBalanceGR.setSelected(true);
                }
                break;
        }
    }

    private void query() {
        // Requests the user's address list; the reply arrives as message 2, where the default
        // entry is applied.
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        tu.interquery("partner/address", data, handler, 2);
    }

    /**
     * 个人余额
     */
    private void queryBalance() {
        // Takes id and token directly from preferences and adds them without clearing data,
        // relying on the map being empty when initData calls this.
        data.put("id", sp.getString("id", ""));
        data.put("token", sp.getString("token", ""));
        tu.interquery("bill/my_income", data, handler, 7);
    }

    private void queryBuy() {
        // Both paths fetch a safety code for machine/order and differ only in the reply code, 6
        // for Alipay or 8 for balance, which the handler maps to the order reply code. If neither
        // option is selected, nothing is sent.
        if (tvAlipay.isSelected()) {
            tu.getsafety(userid, token, "machine/order", handler, 6);
        } else if (ivBalanceGR.isSelected()) {
            tu.getsafety(userid, token, "machine/order", handler, 8);
        }
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each network reply lands here keyed by msg.what; most cases act only when tu.checkCode
     * accepts the reply.
     */
    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ReturnJson ret;
            switch (msg.what) {
                case 7:
                    ret = (ReturnJson) msg.obj;
                    if (tu.checkCode(CartActivity.this, ret)) {
                        Income income = tu.fromJson(ret.getReturndata().toString(), Income.class);
                        // The balance shown is personal + team + cashback; for example, 10 + 5 +
                        // 2.5 passes 17.5 to moneyformat.
                        balanceGR.setText("余额:" + tu.moneyformat(income.getPersonal() + income.getTeam() + income.getCashback()));
                    }
                    break;
                case 2:
                    ret = (ReturnJson) msg.obj;
                    if (tu.checkCode(CartActivity.this, ret)) {
                        Address address = tu.fromJson(ret.getReturndata().toString(), Address.class);
                        // Walks count entries and applies every one flagged isdefault == 1. With
                        // several defaults the last one wins; with none, the header keeps its
                        // layout text and addressid is unchanged.
                        for (int i = 0; i < address.getCount(); i++) {
                            if (address.getAryList().get(i).getIsdefault() == 1) {
                                addressid = address.getAryList().get(i).getId();
                                c_name.setText(address.getAryList().get(i).getContact());
                                c_tel.setText(address.getAryList().get(i).getMobile());
                                c_address.setText(address.getAryList().get(i).getArea() + " " + address.getAryList().get(i).getAddress());
                            }
                        }
                    }
                    break;
                //下单:6为支付宝,8为余额
                case 6:
                case 8:
                    // Maps the safety-code reply to the reply code of the order request: 6
                    // (Alipay) leads to 3, and 8 (balance) leads to 11.
                    int type = -1;
                    if (msg.what == 6) {
                        type = 3;
                    } else if (msg.what == 8) {
                        type = 11;
                    }
                    ret = (ReturnJson) msg.obj;
                    if (tu.checkCode(CartActivity.this, ret)) {
                        dialog = tu.ProgressDialog(CartActivity.this);

                        data.clear();
                        data.put("id", userid);
                        data.put("token", token);
                        data.put("addressid", addressid);
                        data.put("comment", c_msgtxt.getText());
                        // Each cart row becomes a {goodsid, number} entry with number = number ×
                        // combo; for example, 2 packs of a combo of 3 send 6. The list is sent as
                        // a JSON string under arylist.
                        List<Map<String, Object>> data1 = new ArrayList<>();
                        Gson gson = new Gson();
                        if (c_list.size() > 0) {
                            for (Cart item : c_list) {
                                Map data2 = new HashMap();
                                data2.put("goodsid", item.getGid());
                                data2.put("number", item.getNumber() * item.getCombo());
                                data1.add(data2);
                            }
                        }
                        data.put("arylist", gson.toJson(data1).toString());
                        data.put("safetycode", ret.getReturndata().get("safecode").toString());
                        // The order type follows the back extra: DYT gives pos, DYF gives code,
                        // and any other value, including null, gives vf.
                        String paytype = "vf";
                        if ("DYT".equals(back)) {
                            paytype = "pos";
                        } else if ("DYF".equals(back)) {
                            paytype = "code";
                        }
                        data.put("type", paytype);
                        tu.interquery("Product/order", data, handler, type);
                    }
                    break;
                case 3://支付宝订单
                    ret = (ReturnJson) msg.obj;
                    if (tu.checkCode(CartActivity.this, ret)) {
                        data.clear();
                        Order order = tu.fromJson(ret.getReturndata().toString(), Order.class);
                        data.put("order_no", order.getOrdersn());
                        // The local cart is emptied as soon as the order exists, before the Alipay
                        // payment takes place.
                        shopDB.deleteCart();
                        // The sign request for this order number replies as message 4, carrying a
                        // WxJson instead of a ReturnJson.
                        tu.payquery(data, handler, 4);
                    } else {
                        dialog.dismiss();
                    }
                    break;
                case 11:
                    // The progress dialog closes before the password dialog opens, and balancePay
                    // does not reopen it.
                    dialog.dismiss();
                    ret = (ReturnJson) msg.obj;
                    if (tu.checkCode(CartActivity.this, ret)) {
                        data.clear();
                        Order order = tu.fromJson(ret.getReturndata().toString(), Order.class);
                        showPassDialog(order.getOrdersn());
                    }
                    break;
                case 14://支付
                    ret = (ReturnJson) msg.obj;
                    if (tu.checkCode(CartActivity.this, ret)) {
                        // The balanceSuccess event tells any EventBus subscribers that the balance
                        // payment went through.
                        EventBus.getDefault().post(new MessageEvent("balanceSuccess"));
                        Toast.makeText(CartActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        dialog.dismiss();
                    }
                    break;
                case 4://支付宝订单
                    WxJson ret1 = (WxJson) msg.obj;
                    // Only code 200 leads to Alipay; any other code just closes the progress
                    // dialog without a message.
                    if (ret1.getCode() == 200) {
                        dialog.dismiss();
                        String signjson = ret1.getData().get("info").toString();
                        // Drops the first and last character of info, so a 10-character value
                        // keeps its 8 middle characters; the result goes to AlipayActivity as url.
                        signjson = signjson.substring(1, signjson.length() - 1);
                        intent = new Intent(CartActivity.this, AlipayActivity.class);
                        intent.putExtra("url", signjson);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        finish();
                    } else {
                        dialog.dismiss();
                    }
                    break;
                case 0:
                    dialog.dismiss();
                    Toast.makeText(CartActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    }).get());

    /**
     * 支付密码弹框
     *
     * @param code
     */
    private void showPassDialog(String code) {
        // Shows a six-box payment password dialog for the given order number; this local dialog is
        // separate from the progress dialog field. Tapping any box opens tu's keyboard sheet over
        // the same boxes, and when the sixth box gets a character, the box texts are joined in
        // order and sent to balancePay.
        AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
        View view = LayoutInflater.from(CartActivity.this).inflate(R.layout.item_password, null);
        builder.setView(view);
        AlertDialog dialog = builder.show();
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Moves the dialog 200 pixels up from its default position, and the lines below turn off
        // background dimming.
        params.y = -200;
        win.setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
        dialog.getWindow().setDimAmount(0);

        ImageView close = (ImageView) view.findViewById(R.id.dialog_close);
        final TextView[] passedit = new TextView[6];
        passedit[0] = (TextView) view.findViewById(R.id.dialog_pass0);
        passedit[1] = (TextView) view.findViewById(R.id.dialog_pass1);
        passedit[2] = (TextView) view.findViewById(R.id.dialog_pass2);
        passedit[3] = (TextView) view.findViewById(R.id.dialog_pass3);
        passedit[4] = (TextView) view.findViewById(R.id.dialog_pass4);
        passedit[5] = (TextView) view.findViewById(R.id.dialog_pass5);

        for (int i = 0; i < 6; i++) {
            passedit[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bdialog = tu.showKeyboardDialog(CartActivity.this, passedit);
                }
            });
        }
        passedit[5].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires when the last box holds exactly one character; clearing the box (length 0)
                // does nothing.
                if (temp.length() == 1) {

                    dialog.dismiss();
                    bdialog.dismiss();
                    String pass = "";
                    // Joins the box texts in index order, so boxes holding 1 to 6 give "123456".
                    for (int i = 0; i < passedit.length; i++) {
                        pass += passedit[i].getText();
                    }
                    balancePay(code, pass);
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 支付
     *
     * @param code
     * @param pass
     */
    private void balancePay(String code, String pass) {
        // Pays the given order from the balance with type 0 and a shortened password hash; the
        // reply arrives as message 14.
        String md5Password = tu.md5(pass);
        data.put("order_no", code);
        data.put("type", 0);
        // Sends the MD5 digest without its last two characters, so a digest of length n goes out
        // as its first n − 2 characters.
        data.put("password", md5Password.substring(0, md5Password.length() - 2));
        // The cart is cleared before the payment reply arrives, so it ends up empty whether or not
        // the payment succeeds.
        shopDB.deleteCart();
        tu.interquery("balancepay", data, handler, 14);
    }

    /**
     * 购物详情
     */
    private void initData() {
        // Sends the balance request first, whatever the cart holds, then builds the list rows and
        // totals from the cart loaded from ShopDB; an empty cart closes the screen at once.
        queryBalance();
        carts = new ArrayList<>();
        c_list = shopDB.loadCart();
        int i = 0;
        float money = 0;
        if (c_list.size() > 0) {
            for (Cart item : c_list) {
                Map<String, Object> data = new HashMap<>();
                data.put("img", item.getImage());
                data.put("nam", item.getName());
                data.put("num", item.getNumber() * item.getCombo() + "件");
                data.put("money", tu.moneyformat(item.getPrice()) + "元");
                data.put("sum", "小计：" + tu.moneyformat(item.getNumber() * item.getPrice() * item.getCombo()) + "元");

                // Pieces are counted as number × combo; for example, a row with number 2, combo 3
                // and price 10 adds 6 pieces and 60 to money, matching its 小计 of 60.
                i += item.getNumber() * item.getCombo();
                money += item.getNumber() * item.getCombo() * item.getPrice();
                carts.add(data);
            }

            c_num.setText(i + "件");
            c_sum.setText("合计：" + tu.moneyformat(money) + "元");

            //收货地址
            String[] address = intent.getStringArrayExtra("address");
            if (address == null) {
                query();
            } else {
                // Integer.valueOf throws NumberFormatException if element 0 is not a number.
                addressid = Integer.valueOf(address[0]);
                c_name.setText(address[1]);
                c_tel.setText(address[2]);
                c_address.setText(address[3] + " " + address[4]);
            }

            cart_adapter = new SimpleAdapter(this, carts, R.layout.item_cart,
                    new String[]{"img", "num", "nam", "money", "sum"},
                    new int[]{R.id.cart_goods_img, R.id.cart_goods_num, R.id.cart_goods_name, R.id.cart_goods_money, R.id.cart_goods_sum}
            );
            cart_list.setAdapter(cart_adapter);
            cart_adapter.setViewBinder(new SimpleAdapter.ViewBinder() {//适配图片
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    // Only String values bound to ImageViews go through Glide; returning false
                    // leaves text fields to SimpleAdapter's default binding.
                    if (view instanceof ImageView && data instanceof String) {
                        Glide.with(CartActivity.this).load((String) data).placeholder(R.mipmap.picture_default).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) view);
                        return true;
                    } else
                        return false;
                }
            });
        } else {
            // There is nothing to check out, so the activity closes itself.
            finish();
        }
    }
}
