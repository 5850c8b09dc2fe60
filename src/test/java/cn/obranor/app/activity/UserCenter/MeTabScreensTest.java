/*
 * Covers the Me tab's profile, identity-verification and real-name screens. meTab signs in, grants
 * the runtime permissions these screens ask for, and opens the Me tab once the name has loaded.
 * Photo uploads go through pickPhoto, which answers the app's own chooser dialog, the album pick
 * and the uCrop crop with result intents that carry a small generated PNG, so no real gallery or
 * cropper runs. Outcomes are checked in the backend state as well as through toasts.
 */
package cn.obranor.app.activity.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.testing.AppTest;

import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile, nickname and avatar; identity verification with ID photos; real-name status. */
@RunWith(RobolectricTestRunner.class)
public class MeTabScreensTest extends AppTest {

    @Test
    public void profileShowsMyDetailsAndSavesANewNickname() {
        MainActivity main = meTab(MY_ID);
        click(main, R.id.four_layout);
        UserActivity user = follow(main, UserActivity.class);
        assertEquals("账号信息", text(user, R.id.all_header));
        // Waits for both the masked phone number and the rows inside user_layout1; the next
        // assertions read those rows as alternating label and value texts.
        waitFor(() -> text(user, R.id.user_htel).length() > 0 && texts(user.findViewById(R.id.user_layout1)).size() > 0);
        assertEquals("李明", text(user, R.id.user_name));
        assertEquals("王建国", text(user, R.id.user_hname));
        assertEquals("138****0000", text(user, R.id.user_htel));
        assertEquals(Arrays.asList("电签POS激活返现", "90", "激活码激活返现", "25"), texts(user.findViewById(R.id.user_layout1)));
        // user_act is clicked once before typing and once after; the second click is the one that
        // sends the new nickname.
        click(user, R.id.user_act);
        type(user, R.id.user_nick, "李经理");
        click(user, R.id.user_act);
        waitFor(() -> ShadowToast.showedToast("修改昵称成功"));
        assertEquals("李经理", backend.state().partnerById(MY_ID).get("nickname").getAsString());
    }

    @Test
    public void anUploadedAvatarShowsWhenTheProfileOpensAgain() throws IOException {
        MainActivity main = meTab(MY_ID);
        click(main, R.id.four_layout);
        UserActivity user = follow(main, UserActivity.class);
        pickPhoto(user, R.id.user_image);
        waitFor(() -> ShadowToast.showedToast("上传头像成功"));
        // The stored image path contains the partner id 1002 followed by an underscore.
        assertTrue(backend.state().partnerById(MY_ID).get("image").getAsString().contains("/uploads/avatar/1002_"));
        // Closing the uploading screen and opening a fresh one shows that the avatar loads from
        // the saved profile rather than from the screen that picked it.
        user.finish();
        click(main, R.id.four_layout);
        UserActivity again = follow(main, UserActivity.class);
        waitForImage(again.findViewById(R.id.user_image));
    }

    @Test
    public void idPhotosAndNumberGoUpForReview() throws IOException {
        // Partner 1005 is used here because, for MY_ID, four_true leads to TrueActivity instead,
        // as verifiedPartnerSeesTheRealNameDone shows.
        MainActivity main = meTab("1005");
        click(main, R.id.four_true);
        IDActivity id = follow(main, IDActivity.class);
        assertEquals("身份认证", text(id, R.id.all_header));
        pickPhoto(id, R.id.id_img1);
        pickPhoto(id, R.id.id_img2);
        type(id, R.id.id_name, "周杰");
        type(id, R.id.id_idcode, "11010519900307123X");
        click(id, R.id.id_btn);
        waitFor(() -> ShadowToast.showedToast("上传身份证成功"));
        // Intents with no component, such as the implicit album pick started earlier, are drained
        // first until the navigation back to MainActivity is reached.
        Intent back = shadowOf(id).getNextStartedActivity();
        while (back.getComponent() == null) {
            back = shadowOf(id).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("3", back.getStringExtra("indexpage"));
        JsonObject me = backend.state().partnerById("1005");
        assertEquals(2, me.get("idauth").getAsInt());
        assertEquals("周杰", me.get("name").getAsString());
    }

    @Test
    public void verifiedPartnerSeesTheRealNameDone() {
        MainActivity main = meTab(MY_ID);
        click(main, R.id.four_true);
        TrueActivity done = follow(main, TrueActivity.class);
        assertEquals("实名认证", text(done, R.id.all_header));
        assertEquals("您已成功实名认证~", text(done, R.id.true_txt));
    }

    /**
     * Permissions are granted on the application before MainActivity opens, so the screens reached
     * from the Me tab find them already granted.
     */
    private MainActivity meTab(String id) {
        signIn(id);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.rb_myself);
        // four_name is filled from the network, so the wait ensures the tab's data has arrived
        // before settle() and the caller's clicks.
        waitFor(() -> text(main, R.id.four_name).length() > 0);
        settle();
        return main;
    }

    /** Taps the photo, chooses the album, picks a picture and confirms the crop. */
    private static void pickPhoto(Activity screen, int photoView) throws IOException {
        click(screen, photoView);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 in the chooser list is the album entry, which starts the ACTION_GET_CONTENT
        // request awaited below.
        chooser.getListView().performItemClick(null, 1, 1);
        idle();
        ShadowActivity.IntentForResult album = nextForResult(screen, Intent.ACTION_GET_CONTENT);
        // The picked file is written into the activity's cache directory and handed back as a file
        // Uri in the album result.
        File picture = new File(screen.getCacheDir(), "id_card.png");
        writePicture(picture);
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The album result makes the screen start uCrop; its output Uri is read from that request,
        // and a picture is written there before the crop result is delivered, so the screen finds
        // a real file.
        ShadowActivity.IntentForResult crop = nextForResult(screen, null);
        Uri cropped = UCrop.getOutput(crop.intent);
        writePicture(new File(cropped.getPath()));
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
    }

    /** The next activity started for a result with this action (null: with a component, as uCrop's). */
    private static ShadowActivity.IntentForResult nextForResult(Activity screen, String action) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(screen).getNextStartedActivityForResult();
        } while (next != null && (action != null ? !action.equals(next.intent.getAction())
                : next.intent.getComponent() == null || next.requestCode != UCrop.REQUEST_CROP));
        return next;
    }

    private static void writePicture(File file) throws IOException {
        // A 40 by 30 ARGB_8888 bitmap filled with blue and encoded as PNG, where the quality
        // argument has no effect; try-with-resources closes the stream even if compress throws.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
