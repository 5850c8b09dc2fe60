/*
 * Collection menu screen with a back button and two tiles. One tile opens the payment QR code
 * screen and the other opens the payment history. Both open their screen with a slide-left
 * animation.
 */
package cn.obranor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;

/**
 * Collection screen of a bound merchant: leads to the payment QR code and the payment history.
 */
public class NewPayActivity extends CheckActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pay);
        findViewById(R.id.el_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_header_center)).setText("收款");
        findViewById(R.id.tv_new_pay_code).setOnClickListener(this);
        findViewById(R.id.tv_new_pay_log).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back finishes and returns early, so no transition is applied. Unknown ids also return.
        // Only the two tiles reach startActivity with the screen chosen in intent.
        switch (v.getId()) {
            case R.id.el_back:
                finish();
                return;
            case R.id.tv_new_pay_code:
                intent = new Intent(this, PayCodeActivity.class);
                break;
            case R.id.tv_new_pay_log:
                intent = new Intent(this, PayLogActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
        // overridePendingTransition has to come right after startActivity to apply to that launch.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }
}
