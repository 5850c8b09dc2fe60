/*
 * Shows the withdrawal-finished screen. Its one button opens the main screen with indexpage set to
 * 2, plays the slide animation and closes this screen.
 */
package cn.obranor.app.activity.UserCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.MainActivity;
import cn.obranor.app.R;

public class FinishActivity extends CheckActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_finish);
        findViewById(R.id.cash_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cash_finish:
                Intent intent = new Intent(FinishActivity.this, MainActivity.class);
                // The main screen receives this value as a string under the key indexpage.
                intent.putExtra("indexpage", "2");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
                break;
        }
    }
}
