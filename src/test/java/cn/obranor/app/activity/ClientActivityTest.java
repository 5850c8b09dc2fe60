package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older client list (started directly: nothing in the app opens it; it shares the title bar of the newer client list's layout). */
@RunWith(RobolectricTestRunner.class)
public class ClientActivityTest extends AppTest {

    @Test
    public void tabsShowRegisteredAndUnregisteredCounts() {
        signIn(MY_ID);
        ClientActivity c = open(ClientActivity.class, new Intent(app(), ClientActivity.class).putExtra("header", "我的客户").putExtra("fun", ""));
        TextView registered = c.findViewById(R.id.fragment_register);
        waitFor(() -> registered.getText().toString().startsWith("已登记("));
        assertEquals("已登记(4)", registered.getText().toString());
        assertEquals("未登记(2)", ((TextView) c.findViewById(R.id.fragment_unregistered)).getText().toString());
    }
}
