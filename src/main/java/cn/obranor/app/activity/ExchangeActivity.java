/*
 * Lets the user exchange points for a machine: it loads the point balance and the exchange machine
 * list once in onCreate, and reloads the default shipping address in every onStart. The chosen
 * machine and address are kept in fields that later steps read. A stepper and a text field set the
 * quantity. The confirm button checks machine, quantity and address in that order, then opens a
 * payment password dialog. The transformed password goes with the quantity, machine and address in
 * one exchange request; on success the screen opens the exchange record list and closes itself.
 */
package cn.obranor.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.activity.UserCenter.AddressActivity;
import cn.obranor.app.api.ApiSubscriber;
import cn.obranor.app.api.NetErrorException;
import cn.obranor.app.api.RetrofitService;
import cn.obranor.app.bean.ActivityBean;
import cn.obranor.app.bean.BaseBean;
import cn.obranor.app.bean.ExchangeMachineBean;
import cn.obranor.app.bean.IntegralBean;
import cn.obranor.app.model.Address;
import cn.obranor.app.util.NumberFilter;
import cn.obranor.app.widget.dialog.ExchangeMachinePicker;
import cn.obranor.app.widget.dialog.PayPwdDialog;

import com.bumptech.glide.Glide;

import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class ExchangeActivity extends CheckActivity {

    private ImageView ivMachine;
    private TextView tvMachine;
    private TextView tvPrice;
    private TextView tvCount;
    private TextView tvLess;
    private TextView tvAdd;
    private TextView tvBalance;

    private TextView tvName;
    private TextView tvPhone;
    private TextView tvAddress;

    /**
     * Currently selected machine, set by the first list result and by the picker callback; null
     * blocks submission and shows placeholders.
     */
    private ExchangeMachineBean.MachineBean mMachineBean;
    /**
     * Default address from the last fetch, or null when no entry has isdefault 1; null makes
     * submitExchange ask for an address.
     */
    private Address.AryList mAddress;
    /**
     * Last point balance response; null until it arrives, or when the response itself is null.
     */
    private IntegralBean mIntegralBalance;
    /**
     * Kept so onDestroy can dispose the machine request and stop its callback from binding views
     * after the screen is gone.
     */
    private Disposable mMachineRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        ivMachine = findViewById(R.id.machine_product);
        tvMachine = findViewById(R.id.machine_name);
        tvPrice = findViewById(R.id.machine_price);
        tvAdd = findViewById(R.id.machine_add);
        tvLess = findViewById(R.id.machine_sub);
        tvCount = findViewById(R.id.machine_edit);
        tvBalance = findViewById(R.id.tv_balance);
        tvName = findViewById(R.id.tv_name);
        tvPhone = findViewById(R.id.tv_tel);
        tvAddress = findViewById(R.id.tv_address);

        //选择地址
        findViewById(R.id.rl_address_container).setOnClickListener(v -> {
            // Opens the address list; a default changed there shows up here because onStart
            // fetches the address again on return.
            Intent intent = new Intent(this, AddressActivity.class);
            intent.putExtra("header", "收货地址");
            intent.putExtra("fun", "");
            intent.putExtra("back", "close");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        });

        //选择兑换机器
        findViewById(R.id.cl_machine_container).setOnClickListener(v -> showMachinePicker());

        tvCount.setFilters(new InputFilter[]{new NumberFilter().setDigits(0)});
        tvLess.setOnClickListener(v -> {
            String count = tvCount.getText().toString();
            int i = Integer.parseInt(TextUtils.isEmpty(count) ? "0" : count);
            // Counts of 1 or less drop to 0, so the quantity never goes negative: "3" becomes 2,
            // while "1" and an empty field become 0.
            if (i <= 1) {
                i = 0;
            } else {
                i = i - 1;
            }
            tvCount.setText(String.valueOf(i));
        });
        tvAdd.setOnClickListener(v -> {
            String count = tvCount.getText().toString();
            int i = Integer.parseInt(TextUtils.isEmpty(count) ? "0" : count);
            // An empty field counts as 0, so the first press shows 1.
            i++;
            tvCount.setText(String.valueOf(i));
        });

        findViewById(R.id.true_btn).setOnClickListener(v -> submitExchange());


        fetchIntegral();
        fetchMachine();
    }

    @Override
    protected void onStart() {
        super.onStart();
        fetchAddress();
    }

    private void showMachinePicker() {
        // Hands the picker the current machine id, or an empty string when none is selected; the
        // chosen machine comes back through bindMachine.
        ExchangeMachinePicker picker = ExchangeMachinePicker.newInstance(mMachineBean == null ? "" : mMachineBean.getId());
        picker.setOnMachineCheckedCallback(this::bindMachine);
        picker.showNow(getSupportFragmentManager(), "ExchangeMachinePicker");
    }

    private void fetchAddress() {
        RetrofitService.fetchAddress(sp.getString("id", ""), sp.getString("token", ""))
                .subscribeWith(new ApiSubscriber<Address>() {
                    @Override
                    protected void onFail(NetErrorException e) {
                        Toast.makeText(ExchangeActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(Address address) {
                        Address.AryList aryList = null;
                        if (address != null && address.getAryList() != null && address.getAryList().size() > 0) {
                            // Takes the first entry flagged isdefault 1 and skips null entries;
                            // with no such entry aryList stays null.
                            for (Address.AryList a : address.getAryList()) {
                                if (a != null && a.getIsdefault() == 1) {
                                    aryList = a;
                                    break;
                                }
                            }
                        }
                        // Binding null clears the contact fields and mAddress, which makes
                        // submitExchange ask for an address.
                        bindAddress(aryList);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void bindAddress(Address.AryList address) {
        mAddress = address;
        tvName.setText(address == null ? "" : address.getContact());
        tvPhone.setText(address == null ? "" : address.getMobile());
        // The display joins area and street with two spaces, while the exchange request sends them
        // joined with nothing between.
        tvAddress.setText(address == null ? "" : address.getArea() + "  " + address.getAddress());
    }

    private void fetchMachine() {
        // Requests page 0 with 20 entries; only the first entry is used, as the initial selection.
        mMachineRequest = RetrofitService.fetchExchangeMachine(sp.getString("id", ""), sp.getString("token", ""), 0, 20)
                .subscribeWith(new ApiSubscriber<ExchangeMachineBean>() {
                    @Override
                    protected void onFail(NetErrorException e) {
                        Toast.makeText(ExchangeActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(ExchangeMachineBean machineBean) {
                        ExchangeMachineBean.MachineBean bean = null;
                        if (machineBean != null && machineBean.getList() != null && machineBean.getList().size() > 0) {
                            bean = machineBean.getList().get(0);
                        }
                        bindMachine(bean);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMachineRequest.dispose();
    }

    private void fetchIntegral() {
        RetrofitService.getIntegral(sp.getString("id", ""), sp.getString("token", ""))
                .subscribeWith(new ApiSubscriber<ActivityBean>() {
                    @Override
                    protected void onFail(NetErrorException e) {
                        Toast.makeText(ExchangeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ActivityBean activityBean) {
                        mIntegralBalance = activityBean == null ? null : activityBean.getIntegral();
                        bindIntegral();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void bindIntegral() {
        // A missing balance counts both parts as "0.00"; the strings go straight to BigDecimal, so
        // a value that is not a number throws here.
        String cp = mIntegralBalance == null ? "0.00" : mIntegralBalance.getActivityIntegralCp();
        String dq = mIntegralBalance != null ? mIntegralBalance.getActivityIntegralDq() : "0.00";
        BigDecimal cpBigDecimal = new BigDecimal(cp);
        BigDecimal dqBigDecimal = new BigDecimal(dq);
        // The shown balance is the sum of both parts truncated to two decimals: 1.239 plus 0.5
        // gives 1.739, displayed as 1.73.
        BigDecimal bigDecimal = cpBigDecimal.add(dqBigDecimal);
        if (mIntegralBalance != null) {
            tvBalance.setText("积分:" + bigDecimal.setScale(2, BigDecimal.ROUND_DOWN).toPlainString());
        } else {
            tvBalance.setText("积分:" + bigDecimal.setScale(2, BigDecimal.ROUND_DOWN).toPlainString());
        }
    }

    private void bindMachine(ExchangeMachineBean.MachineBean machineBean) {
        // Serves both the first list result and the picker callback; null resets the image, name
        // and price to placeholders.
        mMachineBean = machineBean;
        if (machineBean != null) {
            Glide.with(this).load(machineBean.getImage()).into(ivMachine);
            tvMachine.setText(machineBean.getName());
            // The price text is the machine's integral value followed by the points suffix.
            tvPrice.setText(String.format("%s积分", machineBean.getIntegral()));
        } else {
            Glide.with(this).load("").into(ivMachine);
            tvMachine.setText("--");
            tvPrice.setText("--积分");
        }
    }

    private void submitExchange() {
        String count = tvCount.getText().toString();
        // Checks run in the order machine, quantity, address, and only the first failing one is
        // reported; when all pass, the password dialog opens.
        if (mMachineBean == null) {
            Toast.makeText(this, "请选择兑换商品", Toast.LENGTH_LONG).show();
        } else if (Integer.parseInt(TextUtils.isEmpty(count) ? "0" : count) <= 0) {
            Toast.makeText(this, "兑换数量必须大于0", Toast.LENGTH_LONG).show();
        } else if (mAddress == null) {
            Toast.makeText(this, "请选择收货地址", Toast.LENGTH_LONG).show();
        } else {
            showPasswordDialog();
        }
    }

    private void showPasswordDialog() {
        new PayPwdDialog(this)
                .setNumRand(true)
                .setInputComplete(new PayPwdDialog.OnInputCodeListener() {

                    @Override
                    public void inputCodeInput(Dialog dialog, String inputCode) {

                    }

                    @Override
                    public void inputCodeComplete(Dialog dialog, String pwd) {
                        // The dialog is dismissed before sending, so only the progress dialog is
                        // on screen while the request runs.
                        if (dialog != null) dialog.dismiss();
                        submitExchange(pwd);
                    }

                })
                .show();
    }

    private void submitExchange(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请输入支付密码", Toast.LENGTH_LONG).show();
        } else {
            String count = tvCount.getText().toString();
            // The entered password is passed through tu.md5, and the last two characters of that
            // result are dropped before sending.
            pwd = tu.md5(pwd);
            pwd = pwd.substring(0, pwd.length() - 2);
            showProgressDialog();
            // The quantity goes as the raw field text; the machine's type and id and the address
            // fields come from the selections that submitExchange() validated.
            RetrofitService.exchangeMachine(sp.getString("id", ""), sp.getString("token", ""), count, mMachineBean.getType(), mAddress.getContact(), mAddress.getMobile(), mAddress.getArea() + mAddress.getAddress(), pwd, mMachineBean.getId())
                    .subscribeWith(new ApiSubscriber<List<BaseBean>>() {
                        @Override
                        protected void onFail(NetErrorException e) {
                            // The progress dialog is cancelled in both onFail and onNext, since
                            // onComplete does nothing.
                            cancelProgressDialog();
                            Toast.makeText(ExchangeActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onNext(List<BaseBean> list) {
                            cancelProgressDialog();
                            Toast.makeText(ExchangeActivity.this, "兑换成功", Toast.LENGTH_LONG).show();
                            // On success this opens the exchange record list and finishes, so back
                            // navigation does not return to this form.
                            Intent intent = new Intent(ExchangeActivity.this, ExchangeRecordActivity.class);
                            intent.putExtra("header", "兑换记录");
                            intent.putExtra("fun", "");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                            finish();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }
}
