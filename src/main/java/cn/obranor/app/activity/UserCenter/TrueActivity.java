/*
 * Result screen for real-name verification: the idauth extra picks the status text, "1" for
 * verified and "2" for under review, and any other value leaves the layout's text in place. Its
 * one button reopens MainActivity on page "3".
 */
package cn.obranor.app.activity.UserCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.MainActivity;
import cn.obranor.app.R;

public class TrueActivity extends CheckActivity implements View.OnClickListener {

    private Intent intent;
    private TextView truetxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_true);
        truetxt = (TextView) findViewById(R.id.true_txt);
        Intent intent = getIntent();
        // The extra is read again in each branch; values other than "1" and "2" change no text.
        if(intent.getStringExtra("idauth").equals("1")) {
            truetxt.setText("您已成功实名认证~");
        }else if(intent.getStringExtra("idauth").equals("2")) {
            truetxt.setText("正在审核中，请稍候~");
        }
        initView();
    }

    /**
     * 初始化控件
     **/
    private void initView() {
        //返回键监听
        findViewById(R.id.true_btn).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.true_btn:
                // MainActivity is started with indexpage "3", and this screen is not finished, so
                // it stays on the back stack.
                intent = new Intent(this, MainActivity.class); //返回个人中心页面
                intent.putExtra("indexpage", "3");
                break;
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }
}
