/*
 * Lists the user's bank cards with a masked number, bank name and logo. init calls query, and the
 * reply under code 2 is parsed into row maps. A SimpleAdapter binds those maps into item_bank
 * rows, with a ViewBinder loading the logo URLs through Glide. The add button opens BindActivity
 * and closes this screen.
 */
package cn.obranor.app.activity.UserCenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.model.Bank;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.view.NoScroolListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankActivity extends CheckActivity implements View.OnClickListener {
    private NoScroolListView bank_list;
    private SimpleAdapter bank_adapter;
    private List<Map<String, Object>> bank;
    private Intent intent;

    private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //请求错误
                    Toast.makeText(BankActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    //查询所有银行卡
                    ReturnJson result2 = (ReturnJson) msg.obj;
                    if (tu.checkCode(BankActivity.this, result2)) {
                        Bank bankAry = tu.fromJson(result2.getReturndata().toString(), Bank.class);
                        for (int i = 0; i < bankAry.getAryList().size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            String card = bankAry.getAryList().get(i).getCardnumber();
                            // Keeps the first six and last two characters around four asterisks;
                            // for example, "1234567890123456" becomes "123456****56". A number
                            // shorter than six characters makes substring throw.
                            map.put("num", card.substring(0, 6) + "****" + card.substring(card.length() - 2, card.length()));
                            map.put("nam", bankAry.getAryList().get(i).getBank());
                            map.put("id", bankAry.getAryList().get(i).getId());
                            // The logo is stored as a full URL string, which the ViewBinder below
                            // recognizes by its type.
                            map.put("img", "http://api.example/" + bankAry.getAryList().get(i).getImage());
                            bank.add(map);
                        }
                        // Keys nam, num and img bind, in that order, to the name, number and image
                        // views of item_bank.
                        bank_adapter = new SimpleAdapter(BankActivity.this, bank, R.layout.item_bank, new String[]{"nam", "num", "img"}, new int[]{R.id.bank_nam, R.id.bank_num, R.id.bank_img});
                        bank_adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                            @Override
                            public boolean setViewValue(View view, Object data, String textRepresentation) {
                                //判断是否为我们要处理的对象
                                if (view instanceof ImageView && data instanceof String) {
                                    ImageView iv = (ImageView) view;
                                    // The placeholder shows until the image loads, and
                                    // DiskCacheStrategy.ALL keeps both the original and the
                                    // resized image in the disk cache.
                                    Glide.with(BankActivity.this)
                                            .load((String) data)
                                            .placeholder(R.mipmap.picture_default)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(iv);
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
                        bank_list.setAdapter(bank_adapter);
                    }
                    break;
            }
            return false;
        }
    }).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bank);
        initView();
        init();
    }

    private void initView() {
        bank_list = (NoScroolListView) findViewById(R.id.bank_list);
        findViewById(R.id.bank_btn).setOnClickListener(this);
    }

    private void init() {
        bank = new ArrayList<Map<String, Object>>();
        data = new HashMap<>();
        // bank is created empty before query so that case 2 can append to it.
        query();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bank_btn:
                intent = new Intent(this, BindActivity.class);
                intent.putExtra("header", "绑定银行卡");
                intent.putExtra("fun", "");
                intent.putExtra("back", "bank");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                // Finishing here means this list is not left on the back stack under BindActivity.
                finish();
                break;
        }
    }

    private void query() {
        data.clear();
        data.put("id", userid);
        data.put("token", token);
        tu.interquery("partner/cardlist", data, handler, 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending replies so none is handled after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}
