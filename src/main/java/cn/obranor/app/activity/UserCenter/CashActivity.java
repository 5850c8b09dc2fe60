/*
 * Runs the withdrawal screen. On start it sends two requests: one for the account balance (reply
 * on what 10) and one for the user's bank cards (reply on what 2). The replies fill the balance
 * label, the withdrawal notes and the card list. Submitting the amount opens a password pad. The
 * password is hashed and kept, then a safety code is requested (what 6). That reply sends the
 * withdrawal request (what 3), and a success there opens the finish screen. Every reply comes back
 * through the one handler, which reads and writes the fields these steps share.
 */
package cn.obranor.app.activity.UserCenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.model.Bank;
import cn.obranor.app.model.Income;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.view.NoScroolListView;
import cn.obranor.app.widget.dialog.PayPwdDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户中心的提现
 * */

public class CashActivity extends CheckActivity implements View.OnClickListener {

    //佣金账户余额
    private float balance;
    //提现金额
    private EditText cash_edit;
    //银行列表
    private NoScroolListView cash_list;
    private SimpleAdapter cash_adapter;
    /**
     * One map per bank card, with keys hidcard, card, bank and img. It is filled by the card-list
     * reply, and the withdrawal request always uses entry 0.
     */
    private List<Map<String, Object>> cash;
    private BottomSheetDialog bdialog;
    //界面跳转
    private Intent intent;
    //进度框
    private AlertDialog dialogs;
    private CharSequence temp;
    //提现说明
    private TextView cash_tip,cash_money;
    /**
     * Read from the launching intent, but nothing below uses it.
     */
    private String cashAmount;
    private Context context;
    /**
     * type picks which balance is shown and is sent as the account; cashpass holds the hashed
     * password between the password pad and the safety-code reply.
     */
    private String type,cashpass;

    /**
     * Dispatches every server reply by msg.what: 0 is a request error, 2 the card list, 10 the
     * balance, 6 the safety code and 3 the withdrawal result.
     */
    private Handler handler = new Handler((new WeakReference<Handler.Callback>(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0://返回状态信息
                    if (dialogs != null) {
                        dialogs.dismiss();//消失dialog
                    }
                    Toast.makeText(CashActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 2://银行卡列表
                    ReturnJson jsonbank = (ReturnJson) msg.obj;
                    if (tu.checkCode(CashActivity.this, jsonbank)) {
                        Bank bank = tu.fromJson(jsonbank.getReturndata().toString(), Bank.class);

                        //提现说明
                        cash_tip.setText(bank.getCash_tips().replace("n","\n"));
                        // Appends to cash without clearing it first, so each card-list reply adds
                        // its cards to the rows already there.
                        for (int i = 0; i < bank.getAryList().size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            String card = bank.getAryList().get(i).getCardnumber();
                            // Masks the card number, so 6222021234567890 becomes 622202****90.
                            // This needs at least six characters, or substring throws.
                            map.put("hidcard", card.substring(0, 6) + "****"
                                    + card.substring(card.length() - 2, card.length()));
                            map.put("card", card);
                            map.put("bank", bank.getAryList().get(i).getBank());
                            // The stored image path is prefixed with a fixed base address; the
                            // view binder below loads the result.
                            map.put("img", "http://api.shop.example/" + bank.getAryList().get(i).getImage());
                            cash.add(map);
                        }

                        // The from and to arrays pair up by position: img goes to cash_img, bank
                        // to cash_bank and hidcard to cash_card.
                        cash_adapter = new SimpleAdapter(CashActivity.this,
                                cash,
                                R.layout.item_cash,
                                new String[]{"img", "bank", "hidcard"},
                                new int[]{R.id.cash_img, R.id.cash_bank, R.id.cash_card});
                        cash_adapter
                                .setViewBinder(new SimpleAdapter.ViewBinder() {

                                    @Override
                                    public boolean setViewValue(
                                            View view,
                                            Object data,
                                            String textRepresentation) {
                                        // Loads image URLs with Glide. Returning false for
                                        // everything else lets SimpleAdapter bind the text itself.
                                        if (view instanceof ImageView && data instanceof String) {
                                            ImageView iv = (ImageView) view;
                                            Glide.with(CashActivity.this).load((String) data)
                                                    .placeholder(R.mipmap.picture_default)
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .into(iv);
                                            return true;
                                        } else
                                            return false;
                                    }
                                });
                        cash_list.setAdapter(cash_adapter);
                    }
                    break;
                case 10:
                    ReturnJson yj = (ReturnJson) msg.obj;
                    if (tu.checkCode(CashActivity.this, yj)) {
                        Income income = tu.fromJson(yj.getReturndata().toString(),Income.class);
                        // Type 1 shows the personal balance, 2 team, 3 cashback and 4 foreign.
                        if("1".equals(type)){
                            balance = income.getPersonal();
                        }else if("2".equals(type)){
                            balance = income.getTeam();
                        }else if("3".equals(type)){
                            balance = income.getCashback();
                        }else if("4".equals(type)){
                            balance = income.getForeign_money();
                        }else{
                            // Any other type, null included, shows the sum of three parts:
                            // personal 10, cashback 2.5 and team 5 give 17.5, while foreign_money
                            // is left out.
                            balance = income.getPersonal()+income.getCashback()+income.getTeam();
                        }
                        cash_money.setText(tu.moneyformat(balance) + "元");
                    }
                    break;
                case 6:
                    ReturnJson safe = (ReturnJson) msg.obj;
                    if (tu.checkCode(CashActivity.this, safe)) {
                        // With no card loaded, the toast appears and break leaves the switch, so
                        // no request is sent.
                        if (cash == null || cash.size() == 0) {
                            Toast.makeText(CashActivity.this, "请添加银行卡", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        dialogs = tu.ProgressDialog(CashActivity.this);
                        // Clears the id and token left by the start-up queries, so only the keys
                        // below are sent.
                        data.clear();
                        data.put("safetycode", safe.getReturndata().get("safecode").toString());//Service安全code
                        // Drops the last two characters of the hex digest, the same trimming used
                        // on the phone-change screen.
                        data.put("password", cashpass.substring(0, cashpass.length()-2));//提现密码
                        data.put("price", cash_edit.getText());//提现金额
                        data.put("cardnumber", cash.get(0).get("card"));// 银行卡卡号
                        data.put("id", userid);//用户id
                        data.put("type", type == null ? "" : type);//使用账户
                        data.put("token", token);//用户token
                        // The reply comes back on what 3.
                        tu.interquery("system/cash", data, handler, 3);
                    }
                    break;
                case 3://申请提现
                    ReturnJson yjt = (ReturnJson) msg.obj;
                    if (tu.checkCode(CashActivity.this, yjt)) {
                        intent = new Intent(CashActivity.this, FinishActivity.class);
                        intent.putExtra("header", "提现详情");
                        intent.putExtra("fun", "");
                        intent.putExtra("back", "close");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        // Relies on the progress dialog made in case 6, which always runs before
                        // this request is sent.
                        dialogs.dismiss();
                        finish();
                    } else {
                        dialogs.dismiss();
                    }
                    break;
            }
            return false;
        }
    })).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cash);
        // May be null; the balance then falls to the summed branch, and the withdrawal sends an
        // empty string.
        type = getIntent().getStringExtra("type");
        cashAmount = getIntent().getStringExtra("cashAmount");
        this.initView();
        this.init();
    }

    private void initView() {
        cash_list = (NoScroolListView) findViewById(R.id.cash_list);
        cash_edit = (EditText) findViewById(R.id.cash_edit);
        cash_money = (TextView) findViewById(R.id.cash_money);
        cash_tip = (TextView)  findViewById(R.id.cash_tip);
        findViewById(R.id.cash_take).setOnClickListener(this);
        findViewById(R.id.cash_btn).setOnClickListener(this);
    }

    private void init() {
        cash = new ArrayList<Map<String, Object>>();
        intent = this.getIntent();
        // Must exist before the two queries below, which put their keys into it.
        data = new HashMap<String, Object>();
        context = this;
        // Both queries reuse the same map and share the id and token keys, so the second one's
        // puts replace the first one's values.
        queryBalance();//查询佣金金额
        query();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cash_btn://提现
                // Only checks that the field is not empty; the password pad opens for any typed
                // text.
                if (cash_edit.getText().length() > 0) {
                    this.showPassDialog();
                } else {
                    Toast.makeText(CashActivity.this, "请输入提现金额！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cash_take:
                // Copies the loaded balance into the amount field. Before the balance reply
                // arrives, balance is still 0.
                cash_edit.setText(tu.moneyformat(balance));
                break;
            case R.id.cash_edit:
                EditText[] editTexts = new EditText[]{cash_edit};
                tu.showKeyboardDialog(context, editTexts);
                break;
        }
    }

    private void showPassDialog(){
        PayPwdDialog dialog = new PayPwdDialog(this);
        // Shuffles the digit keys each time the pad opens.
        dialog.setNumRand(true);//开启数字键盘随机排序
        dialog.setInputComplete(new PayPwdDialog.OnInputCodeListener() {
            @Override
            public void inputCodeInput(Dialog dialog, String code) {

            }

            @Override
            public void inputCodeComplete(Dialog dialog, String code) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Closing the pad first and then starting the safety-code request means a full
                // password entry leads straight to case 6.
                queryCash(code);
            }
        });
        dialog.show();
    }

    /**
     * 查询佣金余额
     */
    private void queryBalance() {
        // Reads id and token from the preferences, while query below uses the userid and token
        // fields.
        data.put("id", sp.getString("id", ""));
        data.put("token", sp.getString("token", ""));
        tu.interquery("bill/my_income", data, handler, 10);
    }

    private void query(){
        data.put("id", userid);
        data.put("token", token);
        tu.interquery("partner/cardlist", data, handler, 2);
    }

    /**
     * 用户提现
     *
     * */
    private void queryCash(String cashPass) {
        // Stored in a field because the password is only sent later, when the asynchronous
        // safety-code reply arrives in case 6.
        cashpass = tu.md5(cashPass);
        tu.getsafety(userid, token, "system/cash", handler, 6);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending replies so none reach the views after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

}
