/*
 * Tests the mall web shop screens, MallActivity and BrowserActivity, each opened directly after
 * the @Before method signs in and grants permissions. The tests check the URL each screen loads,
 * the JavaScript-bridge handlers the page can call, the file chooser that answers a page's image
 * pick with the picked Uri, and the confirm dialog shown before leaving the shop.
 */
package cn.obranor.app.activity.mall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The mall web shop (MallActivity, BrowserActivity; opened directly: nothing in the app starts them). */
@RunWith(RobolectricTestRunner.class)
public class MallActivityTest extends AppTest {

    @Before
    public void login() {
        signIn(MY_ID);
        shadowOf((android.app.Application) app()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CALL_PHONE");
    }

    @Test
    public void shopLoadsWithMyIdAndThePageGetsItFromTheBridge() throws Exception {
        MallActivity mall = open(MallActivity.class);
        WebView web = mall.findViewById(R.id.web_view);
        // MallActivity appends uid=1002, the signed-in id, to the shop URL.
        assertEquals("https://shop.example/cross-business/#/?uid=1002", shadowOf(web).getLastLoadedUrl());
        // The page can get the same id through the getUserIdByNative handler.
        assertEquals("1002", callFromPage(web, "getUserIdByNative", "{}"));
    }

    @Test
    public void pageImagePickGetsThePickedImage() {
        MallActivity mall = open(MallActivity.class);
        WebView web = mall.findViewById(R.id.web_view);
        Uri[][] got = new Uri[1][];
        // onShowFileChooser is called as the page would call it; the callback stores the Uri array
        // in got[0], a one-slot array so the lambda can write to it.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> got[0] = value, null);
        Intent pick = shadowOf(mall).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(mall).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The single picked Uri arrives unchanged as a one-element array.
        assertArrayEquals(new Uri[]{photo}, got[0]);
    }

    @Test
    public void leavingTheShopAsksFirst() {
        MallActivity mall = open(MallActivity.class);
        click(mall, R.id.db_login_out);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否退出商城?", ((TextView) ask.findViewById(R.id.tv_message_content)).getText().toString());
        // Showing the dialog does not close the shop; only its confirm button does.
        assertFalse(mall.isFinishing());
        ask.findViewById(R.id.tv_message_confirm).performClick();
        assertTrue(mall.isFinishing());
    }

    @Test
    public void browserLoadsTheShopAndAnswersThePage() throws Exception {
        BrowserActivity browser = open(BrowserActivity.class);
        WebView web = browser.findViewById(R.id.web_view);
        assertEquals("https://shop.example/cross-business/#/", shadowOf(web).getLastLoadedUrl());
        // submitFromWeb replies to "hi" with a fixed reply string.
        assertEquals("指定Handler收到Web发来的数据，回传数据给你", callFromPage(web, "submitFromWeb", "hi"));
    }

    /** What the page's WebViewJavascriptBridge.callHandler(name, data) gets back. */
    private static String callFromPage(WebView web, String handler, String data) throws Exception {
        // Looks up the object registered under WebViewJavascriptBridge and calls its
        // callHandler(String, String) by reflection, since the class is only known at run time;
        // setAccessible allows the call even if that class is not public, and any lookup or
        // invocation failure propagates to the test.
        Object bridge = shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge");
        Method call = bridge.getClass().getMethod("callHandler", String.class, String.class);
        call.setAccessible(true);
        return (String) call.invoke(bridge, handler, data);
    }
}
