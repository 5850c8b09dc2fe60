/*
 * Shows the outcome of a payment from the extras packed by openActivity. On success it fills in
 * the amount, bank message and merchant name. On failure it offers a retry button that opens
 * NewPayActivity and a home button that just closes this page.
 */
package cn.obranor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obranor.app.BaseActivity;
import cn.obranor.app.R;
import cn.obranor.app.bean.BankBean;
import cn.obranor.app.bean.MerchantBean;

public class PayResultActivity extends BaseActivity {

    private String mPayWay;
    private boolean isSuccess;

    /**
     * @param activity  来源页面
     * @param payWay    支付途径
     * @param success   结果
     * @param merchant  商家
     * @param bank      银行
     * @param payAmount 支付金额
     */
    public static void openActivity(Activity activity, String payWay, boolean success, MerchantBean merchant, BankBean bank, String payAmount) {
        // These keys must match the ones read back in onCreate.
        Intent intent = new Intent(activity, PayResultActivity.class);
        intent.putExtra("payWay", payWay);
        intent.putExtra("success", success);
        // The beans are read back with getSerializableExtra and cast, so they travel as
        // Serializable extras.
        intent.putExtra("merchant", merchant);
        intent.putExtra("bank", bank);
        intent.putExtra("payAmount", payAmount);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);

        mPayWay = getIntent().getStringExtra("payWay");
        // Defaults to false, so a missing extra shows the failure panel.
        isSuccess = getIntent().getBooleanExtra("success", false);
        String payAmount = getIntent().getStringExtra("payAmount");
        MerchantBean merchant = (MerchantBean) getIntent().getSerializableExtra("merchant");
        BankBean bank = (BankBean) getIntent().getSerializableExtra("bank");

        initToolbar();

        // The success branch dereferences bank and merchant, so callers must pass both non-null
        // when success is true.
        if (isSuccess) {
            findViewById(R.id.el_pay_result_success).setVisibility(View.VISIBLE);
            TextView tvAmount = (TextView) findViewById(R.id.tv_pay_result_amount);
            TextView tvBank = (TextView) findViewById(R.id.tv_pay_result_bank);
            TextView tvMerchant = (TextView) findViewById(R.id.tv_pay_result_merchant);
            tvAmount.setText(payAmount);
            tvBank.setText(bank.createUIBankMessage());
            tvMerchant.setText(merchant.getMerName());

        } else {
            findViewById(R.id.el_pay_result_fail).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_pay_result_return).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PayResultActivity.this, NewPayActivity.class);
                    startActivity(intent);
                    // Closes this page so that going back from the new payment page skips the
                    // failed result.
                    finish();
                }
            });
            findViewById(R.id.btn_pay_result_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void initToolbar() {
        findViewById(R.id.el_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the back button stays in the header; the title and the right-hand item are hidden.
        findViewById(R.id.tv_header_center).setVisibility(View.GONE);
        findViewById(R.id.tv_header_right).setVisibility(View.GONE);
    }
}
