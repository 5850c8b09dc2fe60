/*
 * Runs identity verification. Tapping either photo slot records which slot is active, picks an
 * image from the camera or gallery and crops it 1:1 with UCrop. The result is shown in that slot
 * and kept as base64. Submitting first requests a safety code (what 6). The name, ID number and
 * both images are then posted (what 2). On success the app stores idauth 2 in the preferences and
 * opens the main screen on page 3.
 */
package cn.obranor.app.activity.UserCenter;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.obranor.app.CheckActivity;
import cn.obranor.app.MainActivity;
import cn.obranor.app.R;
import cn.obranor.app.model.ReturnJson;
import cn.obranor.app.util.Base64Util;
import cn.obranor.app.util.ImgUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.yalantis.ucrop.UCrop;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 身份认证
 * */

public class IDActivity extends CheckActivity implements View.OnClickListener {

    private EditText idcode, idname;
    private ImageView img1, img2;
    private AlertDialog dialog;
    /**
     * imgtmp1 and imgtmp2 hold the base64 text of each cropped photo; imgtxt names the slot the
     * next crop result fills.
     */
    private String imgtmp1, imgtmp2, imgtxt;
    private Handler handler = new Handler((new WeakReference<Handler.Callback>(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(IDActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    ReturnJson safe = (ReturnJson) msg.obj;
                    if (tu.checkCode(IDActivity.this, safe)) {
                        // The progress dialog made here is dismissed in case 2 once the upload
                        // reply comes back.
                        dialog = tu.ProgressDialog(IDActivity.this);
                        data.clear();
                        data.put("id", userid);
                        data.put("token", token);
                        data.put("name", idname.getText());
                        data.put("idcode", idcode.getText());
                        data.put("safetycode", safe.getReturndata().get("safecode").toString());
                        // If a slot was never filled, Java string concatenation sends the prefix
                        // followed by the text null.
                        data.put("idimage1", "data:image/png;base64," + imgtmp1);
                        data.put("idimage2", "data:image/png;base64," + imgtmp2);
                        tu.interquery("partner/identification", data, handler, 2);
                    }
                    break;
                case 2:
                    ReturnJson json = (ReturnJson) msg.obj;
                    if (tu.checkCode(IDActivity.this, json)) {
                        dialog.dismiss();
                        // Saves 2 under idauth in the preferences; commit writes it synchronously.
                        sp.edit().putInt("idauth", 2).commit();
                        Toast.makeText(IDActivity.this, "上传身份证成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(IDActivity.this, MainActivity.class);
                        intent.putExtra("indexpage", "3");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        finish();
                    } else {
                        dialog.dismiss();
                    }
                    break;
            }
            return false;
        }
    })).get());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_id);
        this.initView();
        this.init();
    }

    private void initView() {
        idcode = (EditText) findViewById(R.id.id_idcode);
        idname = (EditText) findViewById(R.id.id_name);
        img1 = (ImageView) findViewById(R.id.id_img1);
        img2 = (ImageView) findViewById(R.id.id_img2);
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        findViewById(R.id.id_btn).setOnClickListener(this);
    }

    private void init() {
        data = new HashMap<String, Object>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_img1:
                // Set before the picker opens, so the crop result later knows which slot to fill.
                imgtxt = "img1";
                ImgUtil.choicePhoto(IDActivity.this);
                break;
            case R.id.id_img2:
                imgtxt = "img2";
                ImgUtil.choicePhoto(IDActivity.this);
                break;
            case R.id.id_btn:
                query();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop returns a different result code, so nothing changes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 拍照
                case 1:
                    // Request 1 is the camera; the photo is cropped from the Uri that ImgUtil
                    // keeps.
                    ImgUtil.startUCrop(IDActivity.this, ImgUtil.imageUri, 1.0f, 1.0f);
                    break;
                // 相册
                case 2:
                    if (data != null) {
                        try {
                            // Request 2 is the gallery; the picked Uri comes from the result
                            // intent.
                            ImgUtil.startUCrop(IDActivity.this, data.getData(), 1.0f, 1.0f);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // 裁剪
                case UCrop.REQUEST_CROP:
                    // The cropped file's Uri is used both for the preview and for decoding below.
                    final Uri resultUri = UCrop.getOutput(data);
                    // Any imgtxt other than img1 fills the second slot.
                    if (imgtxt.equals("img1")) {
                        Glide.with(IDActivity.this).load(resultUri)
                                .placeholder(R.mipmap.picture_default)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(img1);
                        InputStream in1 = null;
                        try {
                            in1 = getContentResolver().openInputStream(resultUri);
                            // Decodes the cropped file to a bitmap and converts it to base64 for
                            // the upload. A failure keeps the previous value and shows the error
                            // toast.
                            imgtmp1 = Base64Util.bitmapToBase64(BitmapFactory.decodeStream(in1));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(IDActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                        } finally {
                            // Runs on success and failure alike, so the stream is always released.
                            closeQuietly(in1);
                        }
                    } else {
                        Glide.with(IDActivity.this).load(resultUri)
                                .placeholder(R.mipmap.picture_default)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(img2);
                        InputStream in2 = null;
                        try {
                            in2 = getContentResolver().openInputStream(resultUri);
                            imgtmp2 = Base64Util.bitmapToBase64(BitmapFactory.decodeStream(in2));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(IDActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
                        } finally {
                            closeQuietly(in2);
                        }
                    }

                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Null-safe close; an IOException on close is ignored so it cannot hide the result.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void query() {
        // The reply comes back on what 6, which then sends the upload.
        tu.getsafety(userid, token, "partner/identification", handler, 6);
    }

}
