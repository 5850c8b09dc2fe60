package cn.obranor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;

/**
 * Shown instead of the share screen to users whose grade gives no share permission.
 */
public class NoneActivity extends CheckActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_none);
        findViewById(R.id.el_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_header_center)).setText("分享");
    }
}
