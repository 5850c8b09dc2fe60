/*
 * Purchase screen for machines. It loads the first product and its packages, and fills in the
 * member's avatar from two requests whose replies come back to handler under codes 2 and 4. Each
 * package gets one of the twelve m_text buttons. Picking a package sets the unit price, units per
 * package num, and goodsid. The quantity from the plus/minus buttons or the edit box drives the
 * unit total count*num and the amount price*count*num. Buy replaces the cart in ShopDB with one
 * row, then opens the order screen or the add-address screen depending on the saved address count.
 * While the screen is alive, an EventBus subscription keeps that saved count up to date.
 */
package cn.obranor.app.activity;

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
import com.google.gson.Gson;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MachineActivity extends CheckActivity implements View.OnClickListener {
    /**
     * Reused to build whichever screen buy navigates to.
     */
    private Intent intent;
    private LinearLayout m_layout,m_layout1,m_layout2;
    private TextView machineSum,machineAll,machineTel,machinelvl,machinename,machineprice;
    private RoundImageView machineImg;
    private ImageView machineproduct;
    private EditText machineedit;
    /**
     * Index i corresponds to package i of the first product.
     */
    private TextView[] m_text;
    /**
     * count is the number of packages, num the machines per package (1 until a package is picked),
     * and goodsid the goods id sent in the cart.
     */
    private int count=0,num=1,goodsid;//计数器
    /**
     * Unit price per machine.
     */
    private float price;//价格
    /**
     * self is only ever "0" here, so the buy branch depends on addresscount. highername and
     * highertel come from the product reply and are passed on to the cart screen.
     */
    private String self="0",m_img,highername,highertel;
    private Cart cart;
    private ShopDB shopDB;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(MachineActivity.this,R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    ReturnJson rj = (ReturnJson)msg.obj;
                    if (tu.checkCode(MachineActivity.this,rj)) {
                        // Only the first product is read; its first package supplies the default
                        // name, price and image.
                        final Machine bean = new Gson().fromJson(rj.getReturndata().toString(), Machine.class);
                        // goodsid is 1 until a package is picked, then that package's id.
                        goodsid=1;
                        highername = bean.getPartner_name();
                        highertel = bean.getPartner_tel();
                        machinename.setText(bean.getProducts().get(0).getProduct_name());
                        // Initially count is 0 and num is 1, so totals only appear once the
                        // quantity changes.
                        price=Float.valueOf(bean.getProducts().get(0).getProduct_list().get(0).getUnit_price());
                        machineprice.setText("￥"+bean.getProducts().get(0).getProduct_list().get(0).getUnit_price()+"/台");
                        m_img=bean.getProducts().get(0).getProduct_list().get(0).getIcon();
                        Glide.with(getBaseContext()).load(m_img).placeholder(R.mipmap.picture_default).diskCacheStrategy(DiskCacheStrategy.DATA).into(machineproduct);
                        // Each package shows its meal name on its button. index is a final copy so
                        // every listener reads its own package.
                        for(int i=0; i<bean.getProducts().get(0).getProduct_list().size(); i++){
                            m_text[i].setVisibility(View.VISIBLE);
                            m_text[i].setText(bean.getProducts().get(0).getProduct_list().get(i).getMeal_name());
                            final int index=i;
                            m_text[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Choosing a package resets the quantity to 1. For example,
                                    // unit price 99.0 with meal number 3 shows "(3台）" and formats
                                    // 297.0.
                                    price=Float.valueOf(bean.getProducts().get(0).getProduct_list().get(index).getUnit_price());
                                    // The chosen button is highlighted here; changeBtn restyles
                                    // all the others.
                                    m_text[index].setBackgroundResource(R.drawable.btn_ece_20);
                                    m_text[index].setTextColor(getResources().getColor(R.color.maincolor));
                                    count=1;
                                    changeBtn(index);
                                    num = Integer.valueOf(bean.getProducts().get(0).getProduct_list().get(index).getMeal_number());
                                    goodsid = Integer.valueOf(bean.getProducts().get(0).getProduct_list().get(index).getGoods_id());
                                    // This setText also fires the text watcher, which recomputes
                                    // the same totals with the new num.
                                    machineedit.setText(count+"");
                                    machineSum.setText("(" + (count * num) + "台）");
                                    machineAll.setText("￥："+tu.moneyformat(price*count*num));
                                    machinename.setText(bean.getProducts().get(0).getProduct_list().get(index).getMeal_name());
                                    machineprice.setText("￥"+price+"/台");
                                    Glide.with(getBaseContext()).load(bean.getProducts().get(0).getProduct_list().get(index).getIcon())
                                            .placeholder(R.mipmap.picture_default)
                                            .diskCacheStrategy(DiskCacheStrategy.DATA).into(machineproduct);
                                }
                            });
                        }
                        // Extra rows of buttons are shown once there are more than 3, 6 and 9
                        // packages.
                        if (bean.getProducts().get(0).getProduct_list().size()>3)
                            m_layout.setVisibility(View.VISIBLE);
                        if (bean.getProducts().get(0).getProduct_list().size()>6)
                            m_layout1.setVisibility(View.VISIBLE);
                        if (bean.getProducts().get(0).getProduct_list().size()>9)
                            m_layout2.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    ReturnJson rj1 = (ReturnJson)msg.obj;
                    if (tu.checkCode(MachineActivity.this,rj1)) {
                        //会员信息
                        Myself myselfBean = new Gson().fromJson(rj1.getReturndata().toString(), Myself.class);
                        // The member's image goes into the round avatar view.
                        Glide.with(getBaseContext()).load(myselfBean.getImage()).placeholder(R.mipmap.picture_default).diskCacheStrategy(DiskCacheStrategy.DATA).into(machineImg);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine);
        machineSum = (TextView) findViewById(R.id.machine_sum);
        machineAll = (TextView) findViewById(R.id.machine_all);
        machineTel = (TextView) findViewById(R.id.machine_tel);
        machineImg = (RoundImageView) findViewById(R.id.machine_img);
        machinelvl = (TextView) findViewById(R.id.machine_lvl);
        machinename = (TextView) findViewById(R.id.machine_name);
        machineproduct = (ImageView) findViewById(R.id.machine_product);
        machineprice = (TextView) findViewById(R.id.machine_price);
        machineedit = (EditText) findViewById(R.id.machine_edit);
        m_layout = (LinearLayout) findViewById(R.id.machine_layout);
        m_layout1 = (LinearLayout) findViewById(R.id.machine_layout2);
        m_layout2 = (LinearLayout) findViewById(R.id.machine_layout3);
        // Twelve slots filled in order from btn1 to btn12.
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
        m_text[11] = (TextView) findViewById(R.id.machine_btn12);

        findViewById(R.id.machine_sub).setOnClickListener(this);
        findViewById(R.id.machine_add).setOnClickListener(this);
        findViewById(R.id.machine_buy).setOnClickListener(this);

        // For non-empty text other than "0", count follows the typed value and the totals are
        // recomputed. For example, "4" with num 3 and price 99 gives "(12台）" and 1188.0. Empty
        // text or "0" leaves count and the totals as they were.
        machineedit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length()>0 && !s.toString().equals("0")) {
                    MachineActivity.this.count = Integer.valueOf(s.toString());
                    machineSum.setText("(" + (MachineActivity.this.count*num) + "台）");
                    machineAll.setText("￥："+tu.moneyformat(price*MachineActivity.this.count*num));
                }
            }
        });
        // data and tu are set before initData, because both queries use them.
        data = new HashMap<>();
        tu = new ToolUtil();
        shopDB = ShopDB.getInstance(this);
        cart = new Cart();
        initData();
    }
    private void initData(){
        machineTel.setText(telephone);
        machinelvl.setText(name);
        // The check avoids registering twice, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Both requests go out one after the other; each clears and refills data first.
        query();
        memberquery();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only events carrying addresscount are saved. The value is parsed from its string form
        // into sp, which the buy branch reads.
        if(event.getData().get("addresscount") != null)
            sp.edit().putInt("addresscount",Integer.valueOf(event.getData().get("addresscount").toString())).apply();
    }
    @Override
    public void onDestroy() {
        // Balances the registration made in initData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.machine_add:
                // Adds one package and recomputes the unit count and amount.
                count ++;
                machineedit.setText(count+"");
                machineSum.setText("(" + (count*num) + "台）");
                machineAll.setText("￥："+tu.moneyformat(price*count*num));
                break;
            case R.id.machine_sub:
                // Minus stops at 0, and at 0 the box is emptied instead of showing "0". The
                // watcher ignores empty text, and buy rejects it.
                if (count >0){
                    count --;
                    String number = count==0 ? "":count+"";
                    machineedit.setText(number);
                    machineSum.setText("(" + (count*num) + "台）");
                    machineAll.setText("￥："+tu.moneyformat(price*count*num));
                }
                break;
            case R.id.machine_buy:
                // An empty or zero quantity is refused with a prompt.
                if (machineedit.getText().length()==0 || Integer.valueOf(machineedit.getText().toString())==0){
                    Toast.makeText(this,"请输入购买数量",Toast.LENGTH_SHORT).show();
                }else {
                    // The cart is cleared first, so it holds only this purchase.
                    shopDB.deleteCart();
                    cart.setImage(m_img);
                    cart.setPrice(price);
                    cart.setName(machinename.getText().toString());
                    // combo is the machines per package; number is the package count typed or
                    // chosen.
                    cart.setCombo(num);
                    cart.setGid(goodsid);
                    cart.setNumber(Integer.valueOf(machineedit.getText().toString()));
                    shopDB.saveCategory(cart);
                    // With at least one saved address (or self "1"), go to order confirmation with
                    // the superior's name and phone. Otherwise go to add-address first, marked as
                    // default, with an empty address array.
                    if(sp.getInt("addresscount", 0) > 0 || self.equals("1")) {
                        intent = new Intent(this, CartActivity.class);
                        intent.putExtra("header","确认订单");
                        intent.putExtra("fun", "");
                        intent.putExtra("back", "machine");
                        intent.putExtra("hname", highername);
                        intent.putExtra("htel", highertel);
                    }else {
                        intent = new Intent(this, AddAddressActivity.class);
                        intent.putExtra("isdefault", "1");
                        intent.putExtra("address", new String[]{});
                        intent.putExtra("header","新增收货地址");
                        intent.putExtra("fun", "");
                        intent.putExtra("back", "machine");
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }

                break;
        }
    }
    /**
     * Sends id and token to the machine endpoint; reply code 2.
     */
    private void query() {
        data.clear();
        data.put("id",userid);
        data.put("token",token);
        tu.interquery("v2/machine/index",data,handler,2);
    }
    /**
     * Sends id and token to the partner endpoint; reply code 4.
     */
    private void memberquery() {
        data.clear();
        data.put("id",userid);
        data.put("token",token);
        tu.interquery("v2/partner/index",data,handler,4);
    }
    /**
     * Gives every button except index the unselected style; the caller styles the selected one.
     */
    private void changeBtn(int index){
        for (int i=0;i<m_text.length;i++){
            if (i != index ) {
                m_text[i].setBackgroundResource(R.drawable.btn_f2f_20);
                m_text[i].setTextColor(getResources().getColor(R.color.c333333));
            }
        }
    }
}
