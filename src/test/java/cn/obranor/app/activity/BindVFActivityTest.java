/*
 * Drives the bind screen's album path under Robolectric. Each test signs in as MY_ID with storage
 * allowed, clicks the album action and answers its GET_CONTENT request with a PNG generated on the
 * spot. A picture carrying a QR code must finish the screen and store the decoded text as the
 * partner's vf_sn. A blank picture must only raise the not-found toast.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Bind a quick-pay machine from a picture of its QR code chosen in the album. */
@RunWith(RobolectricTestRunner.class)
public class BindVFActivityTest extends AppTest {
    /**
     * TemporaryFolder gives each test a fresh directory for the generated pictures and deletes it
     * afterwards, so files never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BindVFActivity bind;

    @Before
    public void openWithStorageAllowed() {
        signIn(MY_ID);
        // Granted before open(...), so the permission is already in place when the screen is
        // created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bind = open(BindVFActivity.class);
    }

    /** A PNG picture holding {@code text} as a QR code, or a blank one for null. */
    private File picture(String text) throws Exception {
        BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        // A new 400-wide BitMatrix is all false, so the null case paints every pixel white.
        // Otherwise ZXing renders the text at 400×400, and each set module becomes a black pixel
        // in the loop below.
        BitMatrix m = text == null ? new BitMatrix(400) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 400; y++)
            for (int x = 0; x < 400; x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
        File f = folder.newFile();
        ImageIO.write(img, "png", f);
        return f;
    }

    private void chooseFromAlbum(File picture) {
        click(bind, R.id.tv_album);
        // The click must have started an activity for result. Its intent is captured so the reply
        // goes back to that same request.
        ShadowActivity.IntentForResult album = shadowOf(bind).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // The reply comes with RESULT_OK and a file Uri of the PNG as its data, which is how the
        // screen receives the chosen picture.
        shadowOf(bind).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void aPictureOfTheMachinesCodeBindsItToMe() throws Exception {
        chooseFromAlbum(picture("VF88000123"));
        assertEquals("激活成功", waitForToast());
        assertTrue(bind.isFinishing());
        assertEquals("VF88000123", backend.state().partnerById(MY_ID).get("vf_sn").getAsString());
    }

    @Test
    public void aPictureWithoutACodeSaysNoneWasFound() throws Exception {
        chooseFromAlbum(picture(null));
        assertEquals("未发现二维码", waitForToast());
    }
}
