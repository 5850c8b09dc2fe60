/*
 * Shows a two-item chooser that starts either the camera, writing to a new cache-dir file exposed
 * through the FileProvider, or the system picker for images. startUCrop crops a chosen Uri into
 * another cache file, and getImgByteFromUri reads any Uri fully into memory. The camera path keeps
 * its output Uri in the static imageUri, which the calling activity reads when the result arrives;
 * each later camera launch replaces it. The usual order is choicePhoto or openCamera, the activity
 * result, startUCrop, the UCrop result, then getImgByteFromUri.
 */
package cn.obranor.app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a photo from the camera or the album and hands it to uCrop. Without a request code the
 * camera answers with 1 and the album with 2; the camera photo is then at imageUri (the result
 * intent may be null).
 */
public class ImgUtil {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    /**
     * The permission answer reaches the activity's onRequestPermissionsResult with this code;
     * nothing here retries, so the activity must call the camera again.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 3;
    /**
     * Must equal the authority of a FileProvider the app declares, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String FILE_PROVIDER = "cn.obranor.app.fileProvider";

    /**
     * Static state shared by all callers: only the latest camera target is kept, and it stays null
     * until the first launch that has the permission.
     */
    public static Uri imageUri;

    public static void choicePhoto(Activity activity) {
        choicePhoto(activity, REQUEST_CAMERA, REQUEST_ALBUM);
    }

    public static void choicePhoto(Activity activity, int requestCode) {
        // Both sources answer with the same code, so the code alone does not say which one was
        // chosen.
        choicePhoto(activity, requestCode, requestCode);
    }

    private static void choicePhoto(final Activity activity, final int cameraCode, final int albumCode) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item: 0 is 拍照 and 1 the album.
                        if (which == 0) {
                            openCamera(activity, cameraCode);
                        } else {
                            openAlbum(activity, albumCode);
                        }
                    }
                })
                .show();
    }

    public static void openCamera(Activity activity) {
        openCamera(activity, REQUEST_CAMERA);
    }

    /**
     * Without the camera permission this asks for it (request code 3) and opens nothing.
     */
    private static void openCamera(Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        // The timestamp gives each shot its own file; the cache dir must be covered by the
        // provider's path configuration.
        File outputImage = new File(activity.getCacheDir(), "output_image_" + System.currentTimeMillis() + ".jpg");
        imageUri = FileProvider.getUriForFile(activity, FILE_PROVIDER, outputImage);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Grants the camera app write access to the provider Uri so it can store the photo there.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openAlbum(Activity activity) {
        openAlbum(activity, REQUEST_ALBUM);
    }

    public static void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts uCrop; its result comes back with UCrop.REQUEST_CROP.
     */
    public static void startUCrop(Activity activity, Uri sourceUri, float ratioX, float ratioY) {
        // Timestamped so each crop goes to a new file rather than overwriting an earlier one.
        Uri destinationUri = Uri.fromFile(new File(activity.getCacheDir(), "crop_image_" + System.currentTimeMillis() + ".jpg"));
        UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(ratioX, ratioY)
                .start(activity);
    }

    public static byte[] getImgByteFromUri(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // openInputStream can return null; that case becomes FileNotFoundException, so callers
            // only need to handle IOException.
            if (in == null) {
                throw new FileNotFoundException(String.valueOf(uri));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The whole image is held in memory, so its size is bounded only by the source.
            return out.toByteArray();
        }
    }
}
