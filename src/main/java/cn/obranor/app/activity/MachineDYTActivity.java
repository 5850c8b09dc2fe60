/*
 * Runs an ordering screen for one machine category: onCreate binds the views and starts a product
 * query and a member query, whose replies come back through handler as message codes 2 and 4. The
 * product reply fills up to twelve package buttons; tapping one sets price, goodsid and num and
 * resets the package count to 1. The -, + buttons and direct typing in machineedit all recompute
 * the unit total count*num and the amount price*count*num. Buy saves one Cart row to ShopDB, then
 * opens address entry when no address count is stored, otherwise the order confirmation screen.
 * The two other category tabs open sibling activities and finish this one.
 */
package cn.obranor.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.MessageEvent;
import cn.obranor.app.R;
import cn.obranor.app.activity.UserCenter.AddAddressActivity;
import cn.obranor.app.activity.UserCenter.CartActivity;
import cn.obranor.app.db.ShopDB;
import cn.obranor.app.model.Cart;
import cn.obranor.app.model.Machine;
import cn.obranor.app.model.Myself;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.util.ToolUtil;
import cn.obranor.app.view.RoundImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MachineDYTActivity extends CheckActivity implements View.OnClickListener {

    private Intent intent;
    private String m_img;
    private TextView machineSum;
    private TextView machineAll;
    private TextView machineTel;
    private RoundImageView machineImg;
    private TextView machinelvl;
    private TextView machinename;
    private ImageView machineproduct;
    private TextView machineprice;
    private EditText machineedit;
    private LinearLayout m_layout;
    private LinearLayout m_layout1;
    private LinearLayout m_layout2;
    private TextView machineDYT;
    private TextView[] m_text;
    /**
     * Read only in the buy branch; nothing in this class sets it, so it stays "0" and the stored
     * address count alone picks the next screen.
     */
    private String self = "0";
    /**
     * Unit price of one machine (台) in the selected package, parsed from the server's string.
     */
    private float price;
    /**
     * Number of packages ordered; starts at 0 and is reset to 1 whenever a package button is
     * tapped.
     */
    private int count = 0;
    private TextView mealremark;
    /**
     * Machines per package (meal number); stays 1 until a package is chosen. For example, price
     * 99.0, num 5 and count 2 show "(10台）" and the formatted amount of 990.0.
     */
    private int num = 1;
    private ShopDB shopDB;
    private Cart cart;
    /**
     * Stays 0 until a package button is tapped, because the first product load sets price and the
     * picture but not this id, so buy keeps refusing until the user picks a package.
     */
    private int goodsid;
    /**
     * highername and highertel come from the product reply and are passed on to the cart screen as
     * hname and htel.
     */
    private String highername;
    private String highertel;

    /**
     * Receives the replies from tu.interquery; the what codes 2 and 4 match those passed in query
     * and memberquery, and code 0 shows a generic error toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(new WeakReference<>(new Handler.Callback() {
        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 失败返回
                    Toast.makeText(MachineDYTActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:// 商品查询
                    ReturnJson info = (ReturnJson) msg.obj;
                    // Only a reply that passes checkCode is parsed; otherwise the views keep their
                    // layout defaults.
                    if (tu.checkCode(MachineDYTActivity.this, info)) {
                        Machine mac = tu.fromJson(info.getReturndata().toString(), Machine.class);
                        highername = mac.getPartner_name();
                        highertel = mac.getPartner_tel();
                        // Before any tap, the screen shows the first package of the first product:
                        // its name, remark, unit price and icon.
                        machinename.setText(mac.getProducts().get(0).getProduct_name());
                        mealremark.setText(mac.getProducts().get(0).getProduct_list().get(0).getMeal_remark());
                        price = Float.valueOf(mac.getProducts().get(0).getProduct_list().get(0).getUnit_price());
                        machineprice.setText("￥" + mac.getProducts().get(0).getProduct_list().get(0).getUnit_price() + "/台");
                        m_img = mac.getProducts().get(0).getProduct_list().get(0).getIcon();
                        Glide.with(getBaseContext())
                                .load(m_img)
                                .placeholder(R.mipmap.picture_default)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(machineproduct);
                        // Package i is bound to button m_text[i], so the package list length
                        // decides how many buttons become visible.
                        for (int i = 0; i < mac.getProducts().get(0).getProduct_list().size(); i++) {
                            m_text[i].setVisibility(View.VISIBLE);
                            m_text[i].setText(mac.getProducts().get(0).getProduct_list().get(i).getMeal_name());
                            // The listener needs a final copy of the index; each button keeps its
                            // own package position.
                            final int j = i;
                            m_text[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A tap takes this package's price, goods id and meal number,
                                    // then redraws the name, remark, price, picture and totals
                                    // from the same package.
                                    price = Float.valueOf(mac.getProducts().get(0).getProduct_list().get(j).getUnit_price());
                                    m_text[j].setBackgroundResource(R.drawable.btn_ece_20);
                                    m_text[j].setTextColor(getResources().getColor(R.color.maincolor));
                                    // Resetting to 1 before setText means the text watcher also
                                    // recomputes with the new num and price.
                                    count = 1;
                                    // The tapped button is given the selected style just above;
                                    // changeBtn then restores every other button to the plain
                                    // style.
                                    changeBtn(j);
                                    goodsid = Integer.valueOf(mac.getProducts().get(0).getProduct_list().get(j).getGoods_id());
                                    num = Integer.valueOf(mac.getProducts().get(0).getProduct_list().get(j).getMeal_number());
                                    machineedit.setText(count + "");
                                    machineSum.setText("(" + count * num + "台）");
                                    machineAll.setText("￥：" + tu.moneyformat(price * count * num));
                                    machinename.setText(mac.getProducts().get(0).getProduct_list().get(j).getGoods_name());
                                    mealremark.setText(mac.getProducts().get(0).getProduct_list().get(j).getMeal_remark());
                                    machineprice.setText("￥" + price + "/台");
                                    Glide.with(getBaseContext())
                                            .load(mac.getProducts().get(0).getProduct_list().get(j).getIcon())
                                            .placeholder(R.mipmap.picture_default)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(machineproduct);
                                }
                            });
                        }
                        // The rows m_layout, m_layout1 and m_layout2 show once there are more than
                        // 3, 6 and 9 packages. Seven packages, for example, reveal the first two
                        // of these rows.
                        if (mac.getProducts().get(0).getProduct_list().size() > 3) {
                            m_layout.setVisibility(View.VISIBLE);
                        }
                        if (mac.getProducts().get(0).getProduct_list().size() > 6) {
                            m_layout1.setVisibility(View.VISIBLE);
                        }
                        if (mac.getProducts().get(0).getProduct_list().size() > 9) {
                            m_layout2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 4://会员查询
                    ReturnJson info1 = (ReturnJson) msg.obj;
                    if (tu.checkCode(MachineDYTActivity.this, info1)) {
                        Myself myself = tu.fromJson(info1.getReturndata().toString(), Myself.class);
                        Glide.with(getBaseContext())
                                .load(myself.getImage())
                                .placeholder(R.mipmap.picture_default)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(machineImg);
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine);
        machineDYT = (TextView) findViewById(R.id.machine_dyt);//电影厅机具下单
        findViewById(R.id.machine_dyf).setOnClickListener(this);//电影包租机具下单
        findViewById(R.id.machine_kj).setOnClickListener(this);
        machineSum = (TextView) findViewById(R.id.machine_sum);//数量
        machineAll = (TextView) findViewById(R.id.machine_all);//总价格
        machineTel = (TextView) findViewById(R.id.machine_tel);//电话
        machineImg = (RoundImageView) findViewById(R.id.machine_img);//头像
        machinelvl = (TextView) findViewById(R.id.machine_lvl);//等级
        machinename = (TextView) findViewById(R.id.machine_name);//机具名称
        machineproduct = (ImageView) findViewById(R.id.machine_product);//机具图片
        machineprice = (TextView) findViewById(R.id.machine_price);//机具价格
        machineedit = (EditText) findViewById(R.id.machine_edit);//数量
        m_layout = (LinearLayout) findViewById(R.id.machine_layout);
        m_layout1 = (LinearLayout) findViewById(R.id.machine_layout2);
        m_layout2 = (LinearLayout) findViewById(R.id.machine_layout3);
        // Twelve slots, one per button id in the layout.
        m_text = new TextView[12];
        m_text[0] = (TextView) findViewById(R.id.machine_btn1);
        m_text[1] = (TextView) findViewById(R.id.machine_btn2);
        m_text[2] = (TextView) findViewById(R.id.machine_btn3);
        m_text[3] = (TextView) findViewById(R.id.machine_btn4);
        m_text[4] = (TextView) findViewById(R.id.machine_btn5);
        m_text[5] = (TextView) findViewById(R.id.machine_btn6);
        m_text[6] = (TextView) findViewById(R.id.machine_btn7);
        m_text[7] = (TextView) findViewById(R.id.machine_btn8);
        m_text[8] = (TextView) findViewById(R.id.machine_btn9);
        m_text[9] = (TextView) findViewById(R.id.machine_btn10);
        m_text[10] = (TextView) findViewById(R.id.machine_btn11);
        mealremark = (TextView) findViewById(R.id.meal_remark);
        m_text[11] = (TextView) findViewById(R.id.machine_btn12);
        findViewById(R.id.machine_sub).setOnClickListener(this);//减
        findViewById(R.id.machine_add).setOnClickListener(this);//加
        findViewById(R.id.machine_buy).setOnClickListener(this);//购买
        // Typed quantities update count and the totals. An empty field or exactly "0" is ignored,
        // so count and the totals keep their last values.
        machineedit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                if (arg0.toString().length() > 0 && !arg0.toString().equals("0")) {
                    count = Integer.valueOf(arg0.toString());
                    machineSum.setText("(" + count * num + "台）");
                    machineAll.setText("￥：" + tu.moneyformat(price * count * num));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
            }
        });
        // One map is shared by both queries; each query clears it before filling in its own
        // parameters.
        data = new HashMap<>();
        tu = new ToolUtil();
        shopDB = ShopDB.getInstance(this);
        cart = new Cart();
        initData();
    }

    private void initData() {
        // The phone and name shown here come from fields set outside this class, before initData
        // runs.
        machineTel.setText(telephone);
        machinelvl.setText(name);
        // The check avoids registering twice, which EventBus would reject for the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The film-hall tab is given the selected colours, because this screen is that tab.
        machineDYT.setTextColor(getResources().getColor(R.color.c615FF2));
        machineDYT.setBackgroundColor(getResources().getColor(R.color.cECECFF));
        // Both requests start here, one after the other, and their replies may reach handler in
        // either order.
        query();
        memberquery();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only events carrying "addresscount" are used; the value is stored in preferences, where
        // the buy branch reads it to decide whether an address must be added first.
        if (event.getData().get("addresscount") != null) {
            sp.edit().putInt("addresscount", Integer.valueOf(event.getData().get("addresscount").toString())).apply();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and dropping queued messages keeps late events and network replies from
        // reaching views after the activity is gone.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The tab buttons replace this screen with the sibling category screen and finish this
            // one, so back does not return here.
            case R.id.machine_dyf:
                //电影包租机具下单
                intent = new Intent(MachineDYTActivity.this, MachineDYFActivity.class);
                intent.putExtra("header", "机具领用");
                intent.putExtra("fun", "");
                intent.putExtra("back", "index");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                finish();
                break;
            case R.id.machine_kj:
                intent = new Intent(MachineDYTActivity.this, MachineKJActivity.class);
                intent.putExtra("header", "机具领用");
                intent.putExtra("fun", "");
                intent.putExtra("back", "index");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_left_out);
                finish();
                break;
            case R.id.machine_sub:
                //减
                if (count > 0) {
                    count--;
                    String a = "";
                    if (count != 0) {
                        a = count + "";
                    }
                    machineedit.setText(a);
                    machineSum.setText("(" + count * num + "台）");
                    machineAll.setText("￥：" + tu.moneyformat(price * count * num));
                }
                break;
            case R.id.machine_add:
                //加
                count++;
                machineedit.setText(count + "");
                machineSum.setText("(" + count * num + "台）");
                machineAll.setText("￥：" + tu.moneyformat(price * count * num));
                break;
            case R.id.machine_buy:
                //购买
                if (machineedit.getText().length() == 0 || Integer.valueOf(machineedit.getText().toString()) <= 0) {
                    Toast.makeText(MachineDYTActivity.this, "请输入购买数量", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (goodsid <= 0) {
                    Toast.makeText(MachineDYTActivity.this, "请选择机具", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The clear runs before the save. The single cart object is reused and every field
                // is overwritten before saveCategory, with combo holding the machines per package
                // and number holding the package count.
                shopDB.deleteCart();
                cart.setImage(m_img);
                cart.setPrice(price);
                cart.setName(machinename.getText().toString());
                cart.setCombo(num);
                cart.setGid(goodsid);
                cart.setNumber(Integer.valueOf(machineedit.getText().toString()));
                shopDB.saveCategory(cart);
                // With no stored address count (default 0), the user is sent to add a default
                // address; the saved cart row stays for later.
                if (sp.getInt("addresscount", 0) <= 0 && !self.equals("1")) {
                    intent = new Intent(MachineDYTActivity.this, AddAddressActivity.class);
                    intent.putExtra("isdefault", "1");
                    intent.putExtra("address", new String[]{});
                    intent.putExtra("header", "新增收货地址");
                    intent.putExtra("fun", "");
                    intent.putExtra("back", "machine");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in,
                            R.anim.slide_left_out);
                } else {
                    if (goodsid > 0) {
                        intent = new Intent(MachineDYTActivity.this, CartActivity.class);
                        intent.putExtra("header", "确认订单");
                        intent.putExtra("fun", "");
                        intent.putExtra("back", "DYT");
                        intent.putExtra("hname", highername);
                        intent.putExtra("htel", highertel);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in,
                                R.anim.slide_left_out);
                    } else {
                        Toast.makeText(MachineDYTActivity.this, "请选择机具", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * 商品查询
     */
    private void query() {
        // The product request asks for type "pos"; its reply arrives as message 2.
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        data.put("type", "pos");
        tu.interquery("Product/index", data, handler, 2);
    }

    /**
     * 会员查询
     */
    private void memberquery() {
        // The member request sends only id and token; its reply arrives as message 4 and loads the
        // avatar.
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        tu.interquery("partner/index", data, handler, 4);
    }

    /**
     * 点击改变按钮颜色
     *
     * @param a 选中按钮的下标
     */
    private void changeBtn(int a) {
        // Every index except a is reset, including hidden buttons, so exactly one button keeps the
        // selected style.
        for (int i = 0; i < m_text.length; i++) {
            if (i != a) {
                m_text[i].setBackgroundResource(R.drawable.btn_f2f_20);
                m_text[i].setTextColor(getResources().getColor(R.color.c333333));
            }
        }
    }
}
