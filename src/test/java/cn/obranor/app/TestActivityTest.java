/*
 * One Robolectric test walks the photo flow end to end. A choice dialog leads to an album intent;
 * the album result starts uCrop with a 1:1 ratio; the crop result is decoded into the image view.
 * Neither the album nor uCropActivity runs under the test, so their results are fed back by hand.
 * For the crop, the test writes the output file itself before delivering the result.
 */
package cn.obranor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import cn.obranor.app.testing.AppTest;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Pick a photo from the album, crop it square with uCrop and show it (opened directly: nothing starts it). */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest extends AppTest {

    @Test
    public void albumPhotoIsCroppedSquareAndShown() throws Exception {
        TestActivity screen = open(TestActivity.class);
        click(screen, R.id.btn);
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Index 1 is the album entry; the view argument may be null because only the position is
        // used.
        choice.getListView().performItemClick(null, 1, 1); // 从相册选择
        // The album is launched for a result with a GET_CONTENT intent.
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The picked photo is returned as a content Uri in the result's data.
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(photo));

        // The album result starts the cropper for a result, with the picked Uri as input and both
        // aspect values 1, forcing a square.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(photo, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);

        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // uCropActivity never runs here, so a 40×40 PNG is written to the output path the screen
        // chose, standing where the crop would have saved.
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            Bitmap cropped = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView img = screen.findViewById(R.id.img);
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // Glide loads asynchronously and first shows a placeholder bitmap, so the wait ends only
        // once a non-placeholder bitmap is shown.
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable && !placeholder((BitmapDrawable) img.getDrawable()));
        Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
        // The 40×40 file should come through square; a width equal to the height is all that is
        // checked.
        assertEquals(shown.getWidth(), shown.getHeight());
    }

    /** Whether the drawable is the placeholder Glide shows while it loads. */
    private static boolean placeholder(BitmapDrawable shown) {
        // Robolectric's shadow bitmaps carry a description of their source, and only the
        // placeholder comes from a mipmap resource. String.valueOf turns a missing description
        // into "null", which never matches.
        return String.valueOf(shadowOf(shown.getBitmap()).getDescription()).contains("mipmap");
    }
}
