/*
 * Machine purchase screen that loads its own catalogue: on start it requests the product list
 * ("Product/index", type vf) and the member profile ("partner/index"), and the Handler applies the
 * replies under message codes 2 and 4. Each meal of the first product is shown on one of twelve
 * option buttons; tapping one selects that meal and sets price, goodsid and num from it, with
 * count reset to 1. The +/- buttons, the quantity watcher and the option taps all share count, num
 * and price and redraw price*count*num. Two tab buttons switch to sibling machine screens and
 * finish this one, and buying writes a one-line cart and routes to order confirmation or the
 * add-address screen.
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

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MachineKJActivity extends CheckActivity implements View.OnClickListener {
    private TextView machineKJ;
    private TextView machineSum;
    private TextView machineAll;
    private TextView machineTel;
    private TextView machinelvl;
    private RoundImageView machineImg;
    private TextView machinename;
    private TextView machineprice;
    private EditText machineedit;
    /**
     * Extra button rows, made visible once the meal list has more than 3, 6 and 9 entries
     * respectively.
     */
    private LinearLayout m_layout;
    private LinearLayout m_layout1;
    private LinearLayout m_layout2;
    /**
     * Meal option buttons; index i shows meal i of the first product and is made visible only when
     * the reply has a meal at that index.
     */
    private TextView[] m_text;
    private ImageView machineproduct;
    /**
     * Icon of the first meal from the product reply; this is the image stored on the cart line.
     */
    private String m_img;
    private int count =0;
    /**
     * Machines per meal; stays 1 until a meal is tapped.
     */
    private int num=1;
    /**
     * Stays 0 until a meal is tapped; the buy branch checks it before saving the cart and before
     * opening confirmation.
     */
    private int goodsid;
    private ShopDB shopDB;
    private Cart cart;
    private Intent intent;
    private String self="0";
    /**
     * Set from the first meal when the product reply arrives, then from whichever meal is tapped.
     */
    private float price;
    /**
     * Partner name and phone from the product reply, forwarded to CartActivity as hname and htel.
     */
    private String highername;
    private String highertel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_kj);
        //定义
        machineKJ =(TextView)findViewById(R.id.machine_kj);
        //点击事件
        findViewById(R.id.machine_dyf).setOnClickListener(this);
        findViewById(R.id.machine_dyt).setOnClickListener(this);
        machineSum =(TextView) findViewById(R.id.machine_sum);
        machineAll =(TextView) findViewById(R.id.machine_all);
        machineTel =(TextView) findViewById(R.id.machine_tel);
        machineImg =(RoundImageView) findViewById(R.id.machine_img);
        machinelvl =(TextView) findViewById(R.id.machine_lvl);
        machinename = (TextView)findViewById(R.id.machine_name);
        machineproduct=(ImageView)findViewById(R.id.machine_product);
        machineprice = (TextView)findViewById(R.id.machine_price);
        machineedit = (EditText)findViewById(R.id.machine_edit);
        //定义区域
        m_layout = (LinearLayout)findViewById(R.id.machine_layout);
        m_layout1 = (LinearLayout)findViewById(R.id.machine_layout2);
        m_layout2 = (LinearLayout)findViewById(R.id.machine_layout3);
        m_text = new TextView[12];
        m_text[0]= (TextView)findViewById(R.id.machine_btn1);
        m_text[1]= (TextView)findViewById(R.id.machine_btn2);
        m_text[2]= (TextView)findViewById(R.id.machine_btn3);
        m_text[3]= (TextView)findViewById(R.id.machine_btn4);
        m_text[4]= (TextView)findViewById(R.id.machine_btn5);
        m_text[5]= (TextView)findViewById(R.id.machine_btn6);
        m_text[6]= (TextView)findViewById(R.id.machine_btn7);
        m_text[7]= (TextView)findViewById(R.id.machine_btn8);
        m_text[8]= (TextView)findViewById(R.id.machine_btn9);
        m_text[9]= (TextView)findViewById(R.id.machine_btn10);
        m_text[10]= (TextView)findViewById(R.id.machine_btn11);
        m_text[11]= (TextView)findViewById(R.id.machine_btn12);
        findViewById(R.id.machine_sub).setOnClickListener(this);
        findViewById(R.id.machine_add).setOnClickListener(this);
        findViewById(R.id.machine_buy).setOnClickListener(this);
        machineedit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the taps and +/-: empty text and "0" leave count and the labels
                // unchanged, and any other text becomes the new count.
                if((s.toString().length()>0) && (!s.toString().equals("0"))){
                    count = Integer.valueOf(s.toString());
                    machineSum.setText("("+count*num+"台）");
                    machineAll.setText("￥："+tu.moneyformat(Float.valueOf(price*count*num)));
                }
            }
        });
        //初始化
        data =new HashMap<>();
        tu=new ToolUtil();
        shopDB = ShopDB.getInstance(this);
        cart = new Cart();
        //数据处理
        initData();
    }
    /**
     * telephone and name are inherited fields. The two requests are sent last, after EventBus
     * registration and the tab highlight, and their replies reach the handler under codes 2 and 4.
     */
    private void initData(){
        machineTel.setText(telephone);
        machinelvl.setText(name);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //高亮
        machineKJ.setTextColor(getResources().getColor(R.color.c615FF2));
        machineKJ.setBackgroundColor(getResources().getColor(R.color.cECECFF));
        query();
        memberquery();
    }
    /**
     * Stores any addresscount sent over EventBus in preferences, where the buy branch's address
     * check reads it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getData().get("addresscount")!=null){
            sp.edit().putInt("addresscount",Integer.valueOf(event.getData().get("addresscount").toString())).apply();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops queued reply messages so none is handled after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each tab starts its sibling screen and then finishes this one, so going back does
            // not return here.
            case R.id.machine_dyf:
                intent=new Intent(MachineKJActivity.this,MachineDYFActivity.class);
                intent.putExtra("header","机具领用");
                intent.putExtra("fun","");
                intent.putExtra("back","index");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
                break;
            case R.id.machine_dyt:
                intent=new Intent(MachineKJActivity.this,MachineDYTActivity.class);
                intent.putExtra("header","机具领用");
                // Only this tab passes fun "dyt".
                intent.putExtra("fun","dyt");
                intent.putExtra("back","index");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
                break;
            case R.id.machine_add:
                //+
                count += 1;
                machineedit.setText(""+count);
                machineSum.setText("("+count*num+"台）");
                machineAll.setText("￥："+tu.moneyformat(Float.valueOf(price*count*num)));
                break;
            case R.id.machine_sub:
                //-
                if(count>0){
                    count -= 1;
                    machineedit.setText(count!=0?""+count:"");
                    machineSum.setText("("+count*num+"台）");
                    machineAll.setText("￥："+tu.moneyformat(Float.valueOf(price*count*num)));
                }
                break;
            case R.id.machine_buy:
                //购买
                if(machineedit.getText().length()==0||Integer.valueOf(machineedit.getText().toString())==0){
                    Toast.makeText(this,"请输入购买数量",Toast.LENGTH_SHORT).show();
                }else{
                    // The cart is emptied first so it holds only this one line. Once a meal is
                    // chosen it is written before the address check, so it is replaced even when
                    // the user is sent to add an address.
                    if(goodsid>0){
                        shopDB.deleteCart();
                        cart.setImage(m_img);
                        cart.setPrice(price);
                        cart.setName(machinename.getText().toString());
                        cart.setCombo(num);
                        cart.setGid(goodsid);
                        cart.setNumber(Integer.valueOf(machineedit.getText().toString()));
                        shopDB.saveCategory(cart);
                    }
                    // Example: the product reply has arrived but no meal was tapped, so goodsid is
                    // 0; after + and buy, no cart line is written, and with an address stored the
                    // user only sees the else-branch toast.
                    if(sp.getInt("addresscount",0)>0||self.equals("1")){
                        if(goodsid>0){
                            intent=new Intent(MachineKJActivity.this, CartActivity.class);
                            intent.putExtra("header","确认订单");
                            intent.putExtra("fun","");
                            intent.putExtra("back","KJ");
                            intent.putExtra("hname",highername);
                            intent.putExtra("htel",highertel);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }else{
                            Toast.makeText(this,"请选择机具",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        intent=new Intent(MachineKJActivity.this,AddAddressActivity.class);
                        intent.putExtra("isdefault","1");
                        intent.putExtra("address",new String[]{});
                        intent.putExtra("header","新增收货地址");
                        intent.putExtra("fun","");
                        intent.putExtra("back","machine");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                }
                break;

        }
    }
    /**
     * Clears the shared data map and requests the product list with type vf; the reply is handled
     * as code 2.
     */
    private void query(){
        data.clear();
        data.put("id",userid);
        data.put("token",token);
        data.put("type","vf");
        tu.interquery("Product/index",data,handler,2);
    }
    /**
     * Reuses the same data map, so it is cleared first; the reply is handled as code 4.
     */
    private void memberquery(){
        data.clear();
        data.put("id",userid);
        data.put("token",token);
        tu.interquery("partner/index",data,handler,4);
    }
    /**
     * Applies the network replies. The callback is wrapped in a WeakReference and taken out again
     * with get() in the same expression, so the Handler is built with the callback itself.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    // Code 0 only shows the generic error toast and leaves every field as it was.
                    Toast.makeText(MachineKJActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    ReturnJson machine = (ReturnJson)msg.obj;
                    // checkCode decides whether the reply is usable; only then is returndata
                    // parsed into a Machine.
                    if(tu.checkCode(MachineKJActivity.this,machine)){
                        Machine mac = tu.fromJson(machine.getReturndata().toString(),Machine.class);
                        highername = mac.getPartner_name();
                        highertel = mac.getPartner_tel();
                        // Only the first product is used. Its first meal supplies the initial
                        // name, price and image, while goodsid, num and count are left for a meal
                        // tap to set.
                        machinename.setText(mac.getProducts().get(0).getProduct_name());
                        price = Float.valueOf(mac.getProducts().get(0).getProduct_list().get(0).getUnit_price());
                        machineprice.setText("￥"+mac.getProducts().get(0).getProduct_list().get(0).getUnit_price()+"/台");
                        m_img = mac.getProducts().get(0).getProduct_list().get(0).getIcon();
                        Glide.with(getBaseContext())
                                .load(m_img)
                                .placeholder(R.mipmap.picture_default)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(machineproduct);
                        // One button per meal in list order; each listener captures its index j
                        // and this parsed reply, so every later tap reads that meal's values.
                        for(int i=0;i<mac.getProducts().get(0).getProduct_list().size();i++){
                            m_text[i].setVisibility(View.VISIBLE);
                            m_text[i].setText(mac.getProducts().get(0).getProduct_list().get(i).getMeal_name());
                            final int j=i;
                            //设置Text点击事件
                            m_text[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A tap selects meal j: count restarts at 1 and price, goodsid
                                    // and num come from that meal. Example: unit price 200 and
                                    // meal number 10 give "(10台）" and a total of 2000.
                                    price = Float.valueOf(mac.getProducts().get(0).getProduct_list().get(j).getUnit_price());
                                    // Meal j is styled as selected here and changeBtn restyles
                                    // every other button, so only the tapped button looks
                                    // selected.
                                    m_text[j].setBackgroundResource(R.drawable.btn_ece_20);
                                    m_text[j].setTextColor(getResources().getColor(R.color.maincolor));
                                    count = 1;
                                    changeBtn(j);
                                    goodsid = Integer.valueOf(mac.getProducts().get(0).getProduct_list().get(j).getGoods_id());
                                    num = Integer.valueOf(mac.getProducts().get(0).getProduct_list().get(j).getMeal_number());
                                    // Setting the field also fires the watcher, which recomputes
                                    // the same labels from count 1.
                                    machineedit.setText(""+count);
                                    machineSum.setText("("+count*num+"台）");
                                    machineAll.setText("￥："+tu.moneyformat(Float.valueOf(price*count*num)));
                                    machinename.setText(mac.getProducts().get(0).getProduct_list().get(j).getGoods_name());
                                    machineprice.setText("￥"+price+"/台");
                                    Glide.with(getBaseContext())
                                            .load(mac.getProducts().get(0).getProduct_list().get(j).getIcon())
                                            .placeholder(R.mipmap.picture_default)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(machineproduct);
                                }
                            });
                        }
                        // Example: 7 meals make m_layout and m_layout1 visible and leave m_layout2
                        // as it was.
                        if(mac.getProducts().get(0).getProduct_list().size()>3){
                            m_layout.setVisibility(View.VISIBLE);
                        }
                        if(mac.getProducts().get(0).getProduct_list().size()>6){
                            m_layout1.setVisibility(View.VISIBLE);
                        }
                        if(mac.getProducts().get(0).getProduct_list().size()>9){
                            m_layout2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 4:
                    ReturnJson mem = (ReturnJson)msg.obj;
                    if(tu.checkCode(MachineKJActivity.this,mem)){
                        // Code 4 only loads the member's image into the round avatar view.
                        Myself myself = tu.fromJson(mem.getReturndata().toString(),Myself.class);
                        Glide.with(getBaseContext())
                                .load(myself.getImage())
                                .placeholder(R.mipmap.picture_default)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(machineImg);
                    }
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    }).get());

    /**
     * Resets every button except j, hidden ones included, to the unselected background and text
     * colour; j keeps the selected style its caller gave it.
     */
    private void changeBtn(int j){
        for(int i=0;i<m_text.length;i++){
            if(i!=j){
                m_text[i].setBackgroundResource(R.drawable.btn_f2f_20);
                m_text[i].setTextColor(getResources().getColor(R.color.c333333));
            }
        }
    }
}
