/*
 * Drives the merchant photo upload flow from the Me tab for several partners against the test
 * backend, checking both the screens and the backend's merchant records. tapUploadOnMeTab signs
 * in, grants the camera, storage and call permissions and taps the upload item; which screen
 * follows depends on the partner: the upload screen, the result screen or a signup offer.
 * pickFromAlbum and uploadFromAlbum fill one photo slot through the chooser dialog, using the
 * picture file that albumPhoto writes. One test changes the shared merchant record and restores it
 * in a finally block.
 */
package cn.obranor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Upload merchant ID and bank photos and see the review result. */
@RunWith(RobolectricTestRunner.class)
public class UploadMerchantPhotoActivityTest extends AppTest {
    /**
     * Base64 text that albumPhoto decodes with Base64.DEFAULT and writes out as the album photo's
     * bytes.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * Permissions are granted before MainActivity opens. The returned activity has not yet moved
     * on, so callers wait for the next screen or dialog themselves.
     */
    private MainActivity tapUploadOnMeTab(String partner) {
        signIn(partner);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_myself);
        click(main, R.id.tv_menu_upload_merchant);
        return main;
    }

    /**
     * Casts the most recent dialog, so it is only called right after a step that shows an
     * AlertDialog; any other dialog type makes the cast throw ClassCastException.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an album photo for one slot (the album answers with the image) and confirms the upload. */
    private static void pickFromAlbum(UploadMerchantPhotoActivity up, int slot, Uri photo) {
        click(up, slot);
        // Item 1 of the chooser list is the album entry, as the ACTION_GET_CONTENT check below
        // confirms; idle() lets the started intent be recorded before it is read.
        latestAlert().getListView().performItemClick(null, 1, 1);
        idle();
        Intent album = shadowOf(up).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // Answers the album intent with RESULT_OK and the file Uri as data; the confirmation
        // dialog that follows starts the upload from its positive button.
        shadowOf(up).receiveResult(album, Activity.RESULT_OK, new Intent().setData(photo));
        idle();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void uploadFromAlbum(UploadMerchantPhotoActivity up, int slot, int label, Uri photo) {
        pickFromAlbum(up, slot, photo);
        // Polls until the slot's label reads 上传成功, so each slot finishes before the next one is
        // picked.
        waitFor(() -> "上传成功".equals(((TextView) up.findViewById(label)).getText().toString()));
    }

    private static Uri albumPhoto() throws IOException {
        // Each call rewrites card.png in the app cache, replacing any earlier copy, and returns a
        // file Uri for it.
        File file = new File(app().getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        return Uri.fromFile(file);
    }

    @Test
    public void fivePhotosCompleteTheUploadAndWaitForFiling() throws IOException {
        // Partner 1007 lands on the upload screen. After all five slots, the backend shows
        // uploadStatus 0 and regDesc 等待报备, and submitting closes the screen with RESULT_OK.
        MainActivity main = tapUploadOnMeTab("1007");
        waitForNextScreen(main);
        UploadMerchantPhotoActivity up = follow(main, UploadMerchantPhotoActivity.class);
        Uri photo = albumPhoto();
        uploadFromAlbum(up, R.id.el_merchant_image_id, R.id.tv_merchant_id_card_front, photo);
        uploadFromAlbum(up, R.id.el_merchant_idcard_back, R.id.tv_merchant_idcard_back, photo);
        uploadFromAlbum(up, R.id.el_merchant_hold, R.id.tv_merchant_hold, photo);
        uploadFromAlbum(up, R.id.el_merchant_bank_front, R.id.tv_merchant_bank_front, photo);
        uploadFromAlbum(up, R.id.el_merchant_bank_back, R.id.tv_merchant_bank_back, photo);
        JsonObject m = backend.state().first("merchants", "uid", 1007);
        assertEquals("0", m.get("uploadStatus").getAsString());
        assertEquals("等待报备", m.get("regDesc").getAsString());

        click(up, R.id.btn_submit_upload);
        assertTrue(up.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
    }

    @Test
    public void leavingDuringAnUploadKeepsTheAppRunning() throws IOException {
        MainActivity main = tapUploadOnMeTab("1007");
        waitForNextScreen(main);
        UploadMerchantPhotoActivity up = follow(main, UploadMerchantPhotoActivity.class);
        // A deep copy is kept so the finally block can put the record back as it was, whatever the
        // upload changed.
        JsonObject merchant = backend.state().first("merchants", "uid", 1007);
        JsonObject before = merchant.deepCopy();
        List<Throwable> errors = new ArrayList<>();
        // Collects errors that RxJava routes to its global handler, such as errors no subscriber
        // can receive once the screen is gone; the list must stay empty.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            // The photo is picked, the request is seen in flight and the screen is left, all while
            // this thread holds the backend state's monitor; settle() runs only after the monitor
            // is released.
            synchronized (backend.state()) {
                pickFromAlbum(up, R.id.el_merchant_image_id, albumPhoto());
                waitFor(() -> requestsInFlight());
                leave(up);
            }
            settle();
            assertEquals(List.of(), errors);
        } finally {
            // Removes the handler for later tests and swaps the merchant record back for the copy
            // taken before the upload.
            RxJavaPlugins.reset();
            backend.state().remove("merchants", merchant);
            backend.state().add("merchants", before);
        }
    }

    @Test
    public void unfinishedUploadCannotBeSubmitted() {
        // Partner 1003 opens on the result screen showing 未完成. From there, the upload screen's
        // submit raises the exit prompt instead of finishing.
        MainActivity main = tapUploadOnMeTab("1003");
        waitForNextScreen(main);
        UploadMerchantPhotoResultActivity result = follow(main, UploadMerchantPhotoResultActivity.class);
        assertEquals("未完成", ((TextView) result.findViewById(R.id.tv_result)).getText().toString());
        click(result, R.id.btn_submit_upload);
        UploadMerchantPhotoActivity up = follow(result, UploadMerchantPhotoActivity.class);
        click(up, R.id.btn_submit_upload);
        TextView message = latestAlert().findViewById(android.R.id.message);
        assertEquals("图片还未上传完整，是否退出？", message.getText().toString());
        assertFalse(up.isFinishing());
    }

    @Test
    public void filedMerchantSeesTheReviewPassed() {
        // This partner's merchant is already filed, so the result screen ends up showing 审核成功.
        // waitFor covers a reply that arrives later.
        MainActivity main = tapUploadOnMeTab(MY_ID);
        waitForNextScreen(main);
        UploadMerchantPhotoResultActivity result = follow(main, UploadMerchantPhotoResultActivity.class);
        waitFor(() -> "审核成功".equals(((TextView) result.findViewById(R.id.tv_result)).getText().toString()));
    }

    @Test
    public void partnerWithoutMerchantIsOfferedTheSignup() {
        // Partner 1004 has no merchant, so an AlertDialog with 请先注册商户 appears instead of a screen.
        // Confirming it leads to MerchantSignupActivity.
        MainActivity main = tapUploadOnMeTab("1004");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog offer = latestAlert();
        assertEquals("请先注册商户", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        follow(main, MerchantSignupActivity.class);
    }
}
