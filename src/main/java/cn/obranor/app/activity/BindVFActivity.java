/*
 * Reads a QR code either from the live camera or from an image picked in the album, and sends its
 * text to RetrofitService.submitBindVF with the user id and token. The camera path goes through
 * the ZXingView delegate callback. The album path runs a permission check, the picker, URI-to-path
 * resolution and a background decode before reaching the same submitBind. The camera is started in
 * onStart, stopped in onStop and released in onDestroy.
 */
package cn.obranor.app.activity;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.api.ApiSubscriber;
import cn.obranor.app.api.NetErrorException;
import cn.obranor.app.api.RetrofitService;
import cn.obranor.app.bean.BaseBean;
import cn.obranor.app.util.ImgUtil;

/**
 * 类描述：绑定
 */
public class BindVFActivity extends CheckActivity implements QRCodeView.Delegate{
    private ZXingView mZXingView;
    /**
     * Request code for the picker result; REQUEST_CODE_ALBUM is the separate code used for the
     * permission request.
     */
    private static final int CHOOSE_PHOTO = 2;
    private static final int REQUEST_CODE_ALBUM = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_vf);

        mZXingView = findViewById(R.id.zxingview);
        mZXingView.setDelegate(this);

        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        findViewById(R.id.tv_album).setOnClickListener(view -> openAlbum());
    }

    private void openAlbum() {
        // Without storage permission a request is made, and openAlbum runs again from
        // onRequestPermissionsResult once it is granted; a denial does nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ALBUM);
        } else {
            ImgUtil.openAlbum(this, CHOOSE_PHOTO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ALBUM:
                if((grantResults.length>0)&&(grantResults[0]==PackageManager.PERMISSION_GRANTED)){
                    openAlbum();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code is ignored.
        if (resultCode == RESULT_OK && requestCode == CHOOSE_PHOTO) {
            String selectedImg = handleImage(data);
            handQRImage(selectedImg);
        }
    }

    /**
     * Turns the picked image's URI into a file path: document URIs are resolved by provider, other
     * content URIs through the resolver, file URIs directly. Returns an empty string for a null
     * intent or an unmatched URI, and may return null when the lookup finds no row or column.
     */
    private String handleImage(Intent data) {
        String imagePath = "";
        if (data == null) {
            return imagePath;
        }

        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            //如果是document类型的uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                //解析出数字格式的id
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A downloads document id is parsed as a long. A non-numeric id is queried
                // through the document uri itself.
                try {
                    Uri contentUris = ContentUris.withAppendedId(Uri.parse("content://downloads/public downloads"), Long.valueOf(docId));
                    imagePath = getImagePath(contentUris, null);
                } catch (NumberFormatException e) {
                    imagePath = getImagePath(uri, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            //如果是content类型的uri，则使用普通方式处理
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            //如果是file类型的uri，直接获取图片路径即可
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    /**
     * Reads the DATA column of the first matching row; returns null if the query gives no cursor,
     * no rows or no such column. The cursor is closed whenever one was returned.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;

        //通过uri和selection来获取图片的真实路径
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String columnIndex = MediaStore.Images.Media.DATA;
                int index = cursor.getColumnIndex(columnIndex);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
            cursor.close();
        }
        return path;
    }

    private void handQRImage(final String picturePath) {
        // Decoding runs on a background thread; onPostExecute runs back on the main thread, where
        // the toast and the bind call are made.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return QRCodeDecoder.syncDecodeQRCode(picturePath);
            }

            @Override
            protected void onPostExecute(String result) {
                // A null or empty result, including one from an empty path, shows the no-QR toast
                // instead of submitting.
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(BindVFActivity.this, "未发现二维码", Toast.LENGTH_SHORT).show();
                } else {
                    submitBind(result);
                }
            }
        }.execute();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 ms as feedback for a camera scan.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        submitBind(result);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }
    
    /**
     * Shows the progress dialog, then subscribes to the bind call. On failure the dialog is
     * closed, startSpot resumes scanning so the user can try again, and the error message is
     * shown; on success a toast is shown and the activity finishes.
     */
    private void submitBind(String sn) {
        showProgressDialog();
        RetrofitService.submitBindVF(userid, token, sn)
                .subscribeWith(new ApiSubscriber<BaseBean>() {
                    @Override
                    protected void onFail(NetErrorException e) {
                        cancelProgressDialog();
                        mZXingView.startSpot();
                        Toast.makeText(BindVFActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        cancelProgressDialog();
                        Toast.makeText(BindVFActivity.this, "激活成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The camera is opened each time the activity becomes visible, and scanning starts with
        // the framing rectangle shown.
        mZXingView.startCamera();
        mZXingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // The camera is released in onStop so it is not held while the screen is hidden.
        mZXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy();
        super.onDestroy();
    }
}
