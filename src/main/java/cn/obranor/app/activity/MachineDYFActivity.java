/*
 * Shows a product's meal packages with a quantity picker and a running total, and turns the chosen
 * package into a one-line cart before opening the address form or the order screen. onCreate binds
 * the views and starts two requests. Their replies come back to the handler as messages 2 and 4,
 * which fill in the product and the partner image. Meal buttons, the plus and minus keys and the
 * text watcher all share the fields price, count and num, and recompute the unit count and the
 * total from them. EventBus events can close the screen or store the address count.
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

public class MachineDYFActivity extends CheckActivity implements View.OnClickListener {
    /**
     * Runs on the thread that creates the activity, which is the main thread, so every case may
     * touch views directly. The message what value picks the case: 0 shows the generic error
     * toast, 2 carries the product reply and 4 carries the partner reply. The callback returns
     * false, so Handler.handleMessage also runs afterwards.
     */
    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    Toast.makeText(MachineDYFActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    ReturnJson productJson = (ReturnJson) message.obj;
                    // checkCode decides whether the reply is usable; only then is the return data
                    // parsed into a Machine.
                    if (MachineDYFActivity.this.tu.checkCode(MachineDYFActivity.this, productJson)) {
                        final Machine machine = (Machine) MachineDYFActivity.this.tu.fromJson(productJson.getReturndata().toString(), Machine.class);

                        MachineDYFActivity.this.highername = machine.getPartner_name();
                        MachineDYFActivity.this.highertel = machine.getPartner_tel();

                        // The first meal of the first product fills the name, remark, price and
                        // image, but it is not marked as selected. goodsid stays 0 until a meal
                        // button is tapped, so buying is refused until then.
                        MachineDYFActivity.this.machinename.setText((machine.getProducts().get(0)).getProduct_name());
                        MachineDYFActivity.this.mealremark.setText(((Machine.Products.Product_list) (machine.getProducts().get(0)).getProduct_list().get(0)).getMeal_remark());
                        // The unit price arrives as a string and is parsed into a float. A
                        // non-numeric value would throw here.
                        MachineDYFActivity.this.price = Float.valueOf(((Machine.Products.Product_list) (machine.getProducts().get(0)).getProduct_list().get(0)).getUnit_price());
                        MachineDYFActivity.this.machineprice.setText("￥" + ((Machine.Products.Product_list) (machine.getProducts().get(0)).getProduct_list().get(0)).getUnit_price() + "/台");
                        // m_img holds only this first meal's icon. It is the image later written
                        // into the cart, even if another meal is tapped.
                        MachineDYFActivity.this.m_img = ((Machine.Products.Product_list) (machine.getProducts().get(0)).getProduct_list().get(0)).getIcon();
                        Glide.with(MachineDYFActivity.this.getBaseContext()).load(MachineDYFActivity.this.m_img).placeholder(R.mipmap.picture_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(MachineDYFActivity.this.machineproduct);

                        // One button per meal, in list order. Index i addresses m_text directly,
                        // so the list is expected to have at most 12 entries to fit the array.
                        for (int i = 0; i < (machine.getProducts().get(0)).getProduct_list().size(); i++) {
                            MachineDYFActivity.this.m_text[i].setVisibility(View.VISIBLE);
                            MachineDYFActivity.this.m_text[i].setText(((Machine.Products.Product_list) (machine.getProducts().get(0)).getProduct_list().get(i)).getMeal_name());

                            // The loop index is copied into a final local so each anonymous
                            // listener captures its own position.
                            final int position = i;
                            MachineDYFActivity.this.m_text[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Selecting a meal resets count to 1. It takes goodsid and num
                                    // (units per package) from that meal, then redraws all derived
                                    // text. For example, price 99, num 10 and count 1 show "(10台）"
                                    // and a total of 990 passed through moneyformat.
                                    MachineDYFActivity.this.price = Float.valueOf(((Machine.Products.Product_list) (machine.getProducts().get(0)).getProduct_list().get(position)).getUnit_price());
                                    MachineDYFActivity.this.m_text[position].setBackgroundResource(R.drawable.btn_ece_20);
                                    MachineDYFActivity.this.m_text[position].setTextColor(getResources().getColor(R.color.maincolor));
                                    MachineDYFActivity.this.count = 1;
                                    // The tapped button was restyled just above; changeBtn
                                    // restores the default style on every other button.
                                    MachineDYFActivity.this.changeBtn(position);
                                    MachineDYFActivity.this.goodsid = Integer.valueOf(((Machine.Products.Product_list) (machine.getProducts().get(0)).getProduct_list().get(position)).getGoods_id());
                                    MachineDYFActivity.this.num = Integer.valueOf(((Machine.Products.Product_list) (machine.getProducts().get(0)).getProduct_list().get(position)).getMeal_number());
                                    // Setting the edit text also fires the watcher, which repeats
                                    // the same sum and total calculation with count 1.
                                    MachineDYFActivity.this.machineedit.setText(MachineDYFActivity.this.count + "");
                                    MachineDYFActivity.this.machineSum.setText("(" + (MachineDYFActivity.this.count * MachineDYFActivity.this.num) + "台）");
                                    MachineDYFActivity.this.machineAll.setText("￥：" + MachineDYFActivity.this.tu.moneyformat(Float.valueOf(MachineDYFActivity.this.price * (float) MachineDYFActivity.this.count * (float) MachineDYFActivity.this.num)));
                                    MachineDYFActivity.this.machinename.setText(((Machine.Products.Product_list) (machine.getProducts().get(0)).getProduct_list().get(position)).getGoods_name());
                                    MachineDYFActivity.this.mealremark.setText(((Machine.Products.Product_list) (machine.getProducts().get(0)).getProduct_list().get(position)).getMeal_remark());
                                    MachineDYFActivity.this.machineprice.setText("￥" + MachineDYFActivity.this.price + "/台");
                                    Glide.with(MachineDYFActivity.this.getBaseContext()).load(((Machine.Products.Product_list) (machine.getProducts().get(0)).getProduct_list().get(position)).getIcon()).placeholder(R.mipmap.picture_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(MachineDYFActivity.this.machineproduct);
                                }
                            });
                        }

                        // Buttons sit in rows of three, and extra rows appear only as the list
                        // grows. A size of 4 shows the first extra row, 7 shows two, and 10 shows
                        // all three.
                        if ((machine.getProducts().get(0)).getProduct_list().size() > 3) {
                            MachineDYFActivity.this.m_layout.setVisibility(View.VISIBLE);
                        }
                        if ((machine.getProducts().get(0)).getProduct_list().size() > 6) {
                            MachineDYFActivity.this.m_layout1.setVisibility(View.VISIBLE);
                        }
                        if ((machine.getProducts().get(0)).getProduct_list().size() > 9) {
                            MachineDYFActivity.this.m_layout2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 4:
                    // The partner reply only supplies the avatar loaded into the round image view.
                    Myself myself = null;
                    ReturnJson memberJson = (ReturnJson) message.obj;
                    if (MachineDYFActivity.this.tu.checkCode(MachineDYFActivity.this, memberJson)) {
                        myself = (Myself) MachineDYFActivity.this.tu.fromJson(memberJson.getReturndata().toString(), Myself.class);

                        Glide.with(MachineDYFActivity.this.getBaseContext()).load(myself.getImage()).placeholder(R.mipmap.picture_default).diskCacheStrategy(DiskCacheStrategy.ALL).into(MachineDYFActivity.this.machineImg);
                    }
                    break;
            }
            return false;
        }
    }).get());
    private String m_img;
    private String highername;
    private String highertel;
    /**
     * Stays "0" in this class, so the address check before checkout depends only on the stored
     * address count.
     */
    private String self = "0";
    /**
     * Unit price of the current meal, multiplied by count and num for the total.
     */
    private float price;
    /**
     * Number of packages ordered. It starts at 0, the minus key never takes it below 0, and a new
     * selection or an empty field keeps the total at zero until the user enters a value.
     */
    private int count = 0;
    /**
     * Units per package. It defaults to 1 until a meal sets it, so counts without a selection
     * equal the package count.
     */
    private int num = 1;
    private Intent intent;

    private TextView machineDYF;
    private TextView machineTel;
    private RoundImageView machineImg;
    private TextView machinelvl;
    private TextView machinename;
    private TextView mealremark;
    private TextView machineprice;
    private ImageView machineproduct;
    private EditText machineedit;
    private TextView machineSum;
    private TextView machineAll;
    private LinearLayout m_layout;
    private LinearLayout m_layout1;
    private LinearLayout m_layout2;
    /**
     * Twelve fixed meal buttons, laid out as the three-per-row grid that the row visibility checks
     * assume.
     */
    private TextView[] m_text;
    private ShopDB shopDB;
    private Cart cart;
    private int goodsid;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_dyf);
        this.machineDYF = ((TextView) findViewById(R.id.machine_dyf));
        findViewById(R.id.machine_dyt).setOnClickListener(this);
        findViewById(R.id.machine_kj).setOnClickListener(this);

        this.machineSum = ((TextView) findViewById(R.id.machine_sum));
        this.machineAll = ((TextView) findViewById(R.id.machine_all));
        this.machineTel = ((TextView) findViewById(R.id.machine_tel));
        this.machineImg = ((RoundImageView) findViewById(R.id.machine_img));
        this.machinelvl = ((TextView) findViewById(R.id.machine_lvl));
        this.machinename = ((TextView) findViewById(R.id.machine_name));
        this.mealremark = ((TextView) findViewById(R.id.meal_remark));
        this.machineproduct = ((ImageView) findViewById(R.id.machine_product));
        this.machineprice = ((TextView) findViewById(R.id.machine_price));
        this.machineedit = ((EditText) findViewById(R.id.machine_edit));
        this.m_layout = ((LinearLayout) findViewById(R.id.machine_layout));
        this.m_layout1 = ((LinearLayout) findViewById(R.id.machine_layout2));
        this.m_layout2 = ((LinearLayout) findViewById(R.id.machine_layout3));
        this.m_text = new TextView[12];
        this.m_text[0] = ((TextView) findViewById(R.id.machine_btn1));
        this.m_text[1] = ((TextView) findViewById(R.id.machine_btn2));
        this.m_text[2] = ((TextView) findViewById(R.id.machine_btn3));
        this.m_text[3] = ((TextView) findViewById(R.id.machine_btn4));
        this.m_text[4] = ((TextView) findViewById(R.id.machine_btn5));
        this.m_text[5] = ((TextView) findViewById(R.id.machine_btn6));
        this.m_text[6] = ((TextView) findViewById(R.id.machine_btn7));
        this.m_text[7] = ((TextView) findViewById(R.id.machine_btn8));
        this.m_text[8] = ((TextView) findViewById(R.id.machine_btn9));
        this.m_text[9] = ((TextView) findViewById(R.id.machine_btn10));
        this.m_text[10] = ((TextView) findViewById(R.id.machine_btn11));
        this.m_text[11] = ((TextView) findViewById(R.id.machine_btn12));
        findViewById(R.id.machine_sub).setOnClickListener(this);
        findViewById(R.id.machine_add).setOnClickListener(this);
        findViewById(R.id.machine_buy).setOnClickListener(this);

        // Keeps count in step with manual typing. Empty text and the exact string "0" are ignored,
        // so clearing the field leaves the previous count and totals in place. Integer.valueOf
        // throws on text it cannot parse.
        this.machineedit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0 && !s.toString().equals("0")) {
                    MachineDYFActivity.this.count = Integer.valueOf(s.toString());
                    MachineDYFActivity.this.machineSum.setText("(" + (MachineDYFActivity.this.count * MachineDYFActivity.this.num) + "台）");
                    MachineDYFActivity.this.machineAll.setText("￥：" + MachineDYFActivity.this.tu.moneyformat(Float.valueOf(MachineDYFActivity.this.price * (float) MachineDYFActivity.this.count * (float) MachineDYFActivity.this.num)));
                }
            }
        });

        // data, tu and the other inherited fields must exist before initData, because the queries
        // use them right away.
        this.data = new HashMap();
        this.tu = new ToolUtil();
        this.shopDB = ShopDB.getInstance(this);
        this.cart = new Cart();

        initData();
    }

    /**
     * Shows the inherited telephone and name values and highlights this tab. It registers with
     * EventBus before firing both requests, so events sent while the replies are pending are not
     * missed.
     */
    private void initData() {
        this.machineTel.setText(this.telephone);
        this.machinelvl.setText(this.name);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        this.machineDYF.setTextColor(getResources().getColor(R.color.c615FF2));
        this.machineDYF.setBackgroundColor(getResources().getColor(R.color.cECECFF));

        query();
        memberquery();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // A "balanceSuccess" event closes this screen. The address count check below still runs
        // for the same event.
        if ("balanceSuccess".equals(event.getMessage())) {
            finish();
        }
        // Persists the number of addresses in the shared preferences. The buy button reads this
        // value to decide between the address form and the order screen.
        if (event.getData().get("addresscount") != null) {
            this.sp.edit().putInt("addresscount", Integer.valueOf(event.getData().get("addresscount").toString())).apply();
        }
    }

    /**
     * Unregistering stops events reaching a dead activity. removeCallbacksAndMessages(null) drops
     * every queued message on the handler, so a late reply cannot update destroyed views.
     */
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        this.handler.removeCallbacksAndMessages(null);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // The two sibling tabs each open their own activity with a slide animation and then
            // finish this one, so only one tab stays on the back stack.
            case R.id.machine_dyt:
                this.intent = new Intent(this, MachineDYTActivity.class);
                this.intent.putExtra("header", "机具领用");
                this.intent.putExtra("fun", "dyt");
                this.intent.putExtra("back", "index");
                startActivity(this.intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
                break;
            case R.id.machine_kj:
                this.intent = new Intent(this, MachineKJActivity.class);
                this.intent.putExtra("header", "机具领用");
                this.intent.putExtra("fun", "");
                this.intent.putExtra("back", "index");
                startActivity(this.intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
                break;
            case R.id.machine_sub:
                // The guard keeps count at 0 or above. When it reaches 0 the field is set to empty
                // rather than "0". The watcher ignores empty text, so this branch updates the sum
                // and total itself, giving "(0台）" and zero.
                if (this.count > 0) {
                    this.count -= 1;
                    this.machineedit.setText((this.count == 0) ? "" : (this.count + ""));
                    this.machineSum.setText("(" + (this.count * this.num) + "台）");
                    this.machineAll.setText("￥：" + this.tu.moneyformat(Float.valueOf(this.price * (float) this.count * (float) this.num)));
                }
                break;
            case R.id.machine_add:
                // Plus has no upper bound. Setting the text also triggers the watcher, which
                // recomputes the same values again.
                this.count += 1;
                this.machineedit.setText(this.count + "");
                this.machineSum.setText("(" + (this.count * this.num) + "台）");
                this.machineAll.setText("￥：" + this.tu.moneyformat(Float.valueOf(this.price * (float) this.count * (float) this.num)));
                break;
            case R.id.machine_buy:
                // Quantity is read from the field, not from count. An empty or non-positive entry
                // stops checkout with a prompt, and a non-numeric entry would throw in
                // Integer.valueOf.
                if (this.machineedit.getText().length() == 0 || Integer.valueOf(this.machineedit.getText().toString()) <= 0) {
                    Toast.makeText(this, "请输入购买数量", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (this.goodsid <= 0) {
                    Toast.makeText(this, "请选择激活码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // deleteCart empties the stored cart first, so this flow always checks out exactly
                // one line: the selected meal.
                this.shopDB.deleteCart();

                this.cart.setImage(this.m_img);
                this.cart.setPrice(this.price);
                this.cart.setName(this.machinename.getText().toString());
                // Combo stores units per package and number stores packages. For example, 2
                // packages of 10 units are saved as combo 10 and number 2.
                this.cart.setCombo(this.num);
                this.cart.setGid(this.goodsid);
                this.cart.setNumber(Integer.valueOf(this.machineedit.getText().toString()));
                this.shopDB.saveCategory(this.cart);

                // With no saved address, the user goes to the add-address form marked as default,
                // and the new entry returns through the addresscount event. Otherwise the order
                // screen opens with the partner name and telephone from the product reply.
                if (this.sp.getInt("addresscount", 0) <= 0 && !this.self.equals("1")) {
                    this.intent = new Intent(this, AddAddressActivity.class);
                    this.intent.putExtra("isdefault", "1");
                    this.intent.putExtra("address", new String[0]);
                    this.intent.putExtra("header", "新增收货地址");

                    this.intent.putExtra("fun", "");
                    this.intent.putExtra("back", "machine");
                    startActivity(this.intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else if (this.goodsid > 0) {
                    this.intent = new Intent(this, CartActivity.class);
                    this.intent.putExtra("header", "确认订单");

                    this.intent.putExtra("fun", "");
                    this.intent.putExtra("back", "DYF");
                    this.intent.putExtra("hname", this.highername);
                    this.intent.putExtra("htel", this.highertel);
                    startActivity(this.intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else {
                    Toast.makeText(this, "请选择激活码", Toast.LENGTH_SHORT).show();
                }

                break;
        }

    }

    /**
     * query and memberquery both clear and refill the same shared data map. Each passes the
     * handler and the message code (2 or 4) that its reply should arrive under.
     */
    private void query() {
        this.data.clear();
        this.data.put("id", this.userid);
        this.data.put("token", this.token);
        this.data.put("type", "code");
        this.tu.interquery("Product/index", this.data, this.handler, 2);
    }

    private void memberquery() {
        this.data.clear();
        this.data.put("id", this.userid);
        this.data.put("token", this.token);
        this.tu.interquery("partner/index", this.data, this.handler, 4);
    }

    /**
     * Resets every button except index type to the unselected background and text color. The
     * caller styles the chosen button itself before calling.
     */
    private void changeBtn(int type) {
        for (int i = 0; i < m_text.length; i++) {
            if (i != type) {
                this.m_text[i].setBackgroundResource(R.drawable.btn_f2f_20);
                this.m_text[i].setTextColor(getResources().getColor(R.color.c333333));
            }
        }
    }

}
