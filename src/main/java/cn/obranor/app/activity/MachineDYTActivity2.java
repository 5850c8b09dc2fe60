/*
 * Shows a single product whose name, image, description, id, unit price and set size arrive as
 * Intent extras, lets the user choose how many sets to buy, and turns that choice into a one-line
 * local cart. The +/- buttons and the text watcher on the quantity field share count, num and
 * price, and both redraw the unit count and the total as price*count*num. Buying empties the cart
 * and saves the new line, then opens order confirmation when an address count above zero is stored
 * in preferences, and otherwise the add-address screen. EventBus messages keep that stored address
 * count current while the screen is alive.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.MessageEvent;
import cn.obranor.app.R;
import cn.obranor.app.activity.UserCenter.AddAddressActivity;
import cn.obranor.app.activity.UserCenter.CartActivity;
import cn.obranor.app.db.ShopDB;
import cn.obranor.app.model.Cart;
import cn.obranor.app.util.ToolUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MachineDYTActivity2 extends CheckActivity implements View.OnClickListener {
    /**
     * Unit price of one machine, parsed from the "price" extra in initData.
     */
    private float price;
    private TextView machineSum;
    private TextView machineAll;
    private TextView machinename;
    private TextView machineprice;
    private TextView mealremark;
    private EditText machineedit;
    private ImageView machineproduct;
    private String m_img;
    /**
     * Number of sets the user chose; 0 means nothing chosen and is shown as an empty quantity
     * field.
     */
    private int count =0;
    /**
     * Machines per set, from the "num" extra; with count 3 and num 5 the summary reads "(15台）".
     */
    private int num=1;
    private int goodsid;
    private ShopDB shopDB;
    private Cart cart;
    private Intent intent;
    private String highername;
    private String highertel;
    /**
     * Only compared with "1" in the buy branch, where it is the other way besides a stored address
     * count to reach order confirmation.
     */
    private String self="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine2);
        //定义
        machineSum =(TextView) findViewById(R.id.machine_sum);
        machineAll =(TextView) findViewById(R.id.machine_all);
        machinename = (TextView)findViewById(R.id.tv_title);
        machineproduct=(ImageView)findViewById(R.id.machine_product);
        machineprice = (TextView)findViewById(R.id.machine_price);
        machineedit = (EditText)findViewById(R.id.machine_edit);
        mealremark = (TextView)findViewById(R.id.meal_remark);
        //点击事件
        findViewById(R.id.machine_sub).setOnClickListener(this);
        findViewById(R.id.machine_add).setOnClickListener(this);
        findViewById(R.id.machine_buy).setOnClickListener(this);
        // Keeps count in step with typed input. Empty text and "0" are skipped, so in those cases
        // count and both labels keep their previous values.
        machineedit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if((s.toString().length()>0) && (!s.toString().equals("0"))){
                    count = Integer.valueOf(s.toString());
                    machineSum.setText("("+count*num+"台）");
                    // The total is price*count*num before formatting: price 99.5, count 2 and num
                    // 5 give 995.0.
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
     * Fills the screen from the launching Intent. good_id, num and price are parsed without
     * checks, so the caller must supply them as numbers. The local price shadows the field, so the
     * label shows the raw extra while this.price keeps the parsed value.
     */
    private void initData(){
        intent = getIntent();
        String name = intent.getStringExtra("name");
        String img = intent.getStringExtra("img");
        String content = intent.getStringExtra("content");
        String id = intent.getStringExtra("good_id");
        String price = intent.getStringExtra("price");
        String good_name = intent.getStringExtra("good_name");
        String number = intent.getStringExtra("num");
        mealremark.setText(content);
        machinename.setText(name);
        m_img = img;
        Glide.with(getBaseContext())
                .load(img)
                .placeholder(R.mipmap.picture_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(machineproduct);
        goodsid = Integer.valueOf(id);
        num = Integer.valueOf(number);
        this.price = Float.valueOf(price);
        machineprice.setText("￥"+price+"/台");
        // Registers only if not yet registered, since EventBus rejects a second registration of
        // the same subscriber; onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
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
                if(machineedit.getText().length()==0||Integer.parseInt(machineedit.getText().toString())==0){
                    Toast.makeText(this,"请输入购买数量",Toast.LENGTH_SHORT).show();
                }else{
                    // Clearing first leaves the cart holding only this product. The line is saved
                    // before the address check, so it is kept even when the user is sent to the
                    // add-address screen.
                    shopDB.deleteCart();
                    cart.setImage(m_img);
                    cart.setPrice(price);
                    cart.setName(machinename.getText().toString());
                    cart.setCombo(num);
                    cart.setGid(goodsid);
                    cart.setNumber(Integer.valueOf(machineedit.getText().toString()));
                    shopDB.saveCategory(cart);
                    if(sp.getInt("addresscount",0)>0||self.equals("1")){
                        if(goodsid>0){
                            intent=new Intent(MachineDYTActivity2.this, CartActivity.class);
                            intent.putExtra("header","确认订单");
                            intent.putExtra("fun","");
                            intent.putExtra("back","DYT");
                            intent.putExtra("hname",highername);
                            intent.putExtra("htel",highertel);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }else{
                            Toast.makeText(this,"请选择机具",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        intent=new Intent(MachineDYTActivity2.this,AddAddressActivity.class);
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
}
