/*
 * Sends the order string from the "url" extra to Alipay's PayTask.payV2 on a worker thread. The
 * result map is handed back to the UI thread and shown in a single text view. The header and back
 * button are the only other UI.
 */
package cn.obranor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Pays the signed order string from the "url" extra through the Alipay service on a background
 * thread and shows the answer. Only resultStatus 9000 counts as paid.
 */
public class AlipayActivity extends CheckActivity {
    private static final String STATUS_PAID = "9000";

    private TextView mResultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay);
        findViewById(R.id.el_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_header_center)).setText("支付宝支付");
        mResultTv = (TextView) findViewById(R.id.tv_alipay_result);
        mResultTv.setText("正在支付…");
        final String orderInfo = getIntent().getStringExtra("url");
        // payV2 blocks until the payment flow ends, so it runs off the main thread. The result
        // comes back through runOnUiThread because the TextView may only be changed on the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(AlipayActivity.this).payV2(orderInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(result);
                    }
                });
            }
        }).start();
    }

    private void showResult(Map<String, String> result) {
        // Comparing from the constant means a missing resultStatus counts as not paid instead of
        // throwing.
        if (STATUS_PAID.equals(result.get("resultStatus"))) {
            mResultTv.setText("支付成功");
        } else {
            String memo = result.get("memo");
            // A memo of "用户取消" shows "支付未完成：用户取消". A null or empty memo shows only "支付未完成".
            mResultTv.setText(memo == null || memo.isEmpty() ? "支付未完成" : "支付未完成：" + memo);
        }
    }
}
