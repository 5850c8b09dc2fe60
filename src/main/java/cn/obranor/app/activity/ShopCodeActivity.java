/*
 * Displays the activity_shop_code layout as a CheckActivity screen and adds no behaviour of its
 * own.
 */
package cn.obranor.app.activity;

import android.os.Bundle;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;

public class ShopCodeActivity extends CheckActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_code);
    }
}
