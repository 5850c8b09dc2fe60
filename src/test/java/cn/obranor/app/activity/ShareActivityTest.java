/*
 * Covers sharing a promotion poster and the face-to-face registration form. Each test signs in and
 * gets its permissions in the shared setup. A share is confirmed through the share sheet's log
 * output: the first entry under its tag must name the expected image path, and that file must hold
 * data. The poster test opens the carousel overlay, taps a poster, expects the overlay to close,
 * then follows to the web page and shares its screenshot.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Share a promotion poster (poster carousel, poster page, share sheet); the registration form to share (面对面开通). */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends AppTest {

    @Before
    public void login() {
        signIn(MY_ID);
        shadowOf((android.app.Application) app()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CALL_PHONE");
    }

    @Test
    public void tappingAPosterOpensItsPageAndTheShareSheet() {
        ShareActivity share = open(ShareActivity.class);
        ViewGroup bg = share.findViewById(R.id.share_bg);
        click(share, R.id.share_qr);
        // Tapping share_qr adds two children to share_bg, and child 0 is the poster carousel.
        waitFor(() -> bg.getChildCount() == 2);
        ViewPager carousel = (ViewPager) bg.getChildAt(0);
        // The test waits for the first page's image to load before it touches any poster.
        waitForImage(carousel.getChildAt(0).findViewById(R.id.qr_img));
        // instantiateItem gives the page after the current one as a view, so its poster image can
        // be tapped.
        View poster = (View) carousel.getAdapter().instantiateItem(carousel, carousel.getCurrentItem() + 1);
        poster.findViewById(R.id.qr_img).performClick();
        idle();
        // Tapping the poster removes the overlay, which leaves share_bg empty.
        assertEquals(0, bg.getChildCount());

        QRActivity qr = follow(share, QRActivity.class);
        WebView page = qr.findViewById(R.id.qr_detail);
        // The page url carries the referral code REF1002 and type 2.
        assertEquals("https://api.app.example/mobile/qrcode/type/id/REF1002/type/2.html", shadowOf(page).getLastLoadedUrl());
        click(qr, R.id.qr_share);
        assertSharedImage(new File(qr.getExternalCacheDir(), "screenshot.png"));
    }

    /** The share sheet got {@code image}, and the file is there. */
    private static void assertSharedImage(File image) {
        waitFor(() -> !ShadowLog.getLogsForTag("OnekeyShare").isEmpty());
        // The comma after the path stops a longer path with the same prefix from matching.
        assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.contains("imagePath=" + image.getPath() + ","));
        assertTrue(image.length() > 0);
    }

    @Test
    public void faceToFaceOpensTheFormWithMyReferralAndAShareButton() {
        ShareActivity share = open(ShareActivity.class);
        click(share, R.id.share_regedit);
        RegeditActivity form = follow(share, RegeditActivity.class);
        // The form is prefilled with my referral code, titled face-to-face, and shows its share
        // button.
        assertEquals("REF1002", ((TextView) form.findViewById(R.id.regedit_referral)).getText().toString());
        assertEquals("面对面开通", ((TextView) form.findViewById(R.id.all_header)).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.all_share).getVisibility());
        click(form, R.id.all_share);
        assertSharedImage(new File(form.getExternalCacheDir(), "dyhb.png"));
    }
}
