/*
 * Opens the poster screen with an intent carrying header, fun, back, url and sn extras, then
 * checks the header and the activation-code label. It then decodes the displayed QR image with a
 * QR reader and confirms that the code encodes the url extra. Decoding the pixels tests what the
 * code contains, not merely that an image is present.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Show a QR poster for a code. */
@RunWith(RobolectricTestRunner.class)
public class PlaybillActivityTest extends AppTest {

    @Test
    public void posterShowsTheCodeAndAQrOfItsLink() throws Exception {
        signIn(MY_ID);
        // fun and back are passed empty; only the effects of header, sn and url are checked here.
        Intent intent = new Intent(app(), PlaybillActivity.class);
        intent.putExtra("header", "二维码海报");
        intent.putExtra("fun", "");
        intent.putExtra("back", "");
        intent.putExtra("url", "http://api.app.example/mobile/code/index/code/1.html");
        intent.putExtra("sn", "YQ20250001");
        PlaybillActivity poster = open(PlaybillActivity.class, intent);
        assertEquals("二维码海报", ((TextView) poster.findViewById(R.id.all_header)).getText().toString());
        // The sn extra is shown after the fixed 激活码： prefix.
        assertEquals("激活码：YQ20250001", ((TextView) poster.findViewById(R.id.pb_sn)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) poster.findViewById(R.id.pb_img)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied row by row, with a stride equal to the width, into a
        // luminance source. HybridBinarizer then turns that source into black and white for the
        // reader.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        assertEquals("http://api.app.example/mobile/code/index/code/1.html",
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}
