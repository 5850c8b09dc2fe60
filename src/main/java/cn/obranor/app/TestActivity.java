/*
 * A test screen that lets the user pick a photo, crop it square and show the result in an
 * ImageView. The button hands off to ImgUtil.choicePhoto. Permission results 3 (camera) and 4
 * (album) resume the matching ImgUtil call once granted. Activity results chain request 2 into
 * UCrop and UCrop's result into Glide.
 */
package cn.obranor.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.obranor.app.util.ImgUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import okhttp3.OkHttpClient;

public class TestActivity extends AppCompatActivity {
    private ImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        img=findViewById(R.id.img);
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImgUtil.choicePhoto(TestActivity.this);
            }
        });
        new OkHttpClient();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3: // 如果是 调用相机拍照时 的申请权限回调
                // The first grant result is read only after confirming the array is non-empty,
                // since an interrupted permission request can deliver an empty array.
                if (grantResults.length>0&&grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //如果允许了相机的使用，则调用打开相机的方法
                    ImgUtil.openCamera(TestActivity.this);
                }
                break;
            case 4: // 如果是 访问相册 的申请权限回调
                if (grantResults.length>0&&grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //如果允许了访问相册，则调用打开相册的方法
                    ImgUtil.openAlbum(TestActivity.this);
                }
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results, such as a cancelled pick or crop, fall through with no action.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    //调用剪裁
                    if (data != null) {
                        try {
                            // The picked image's Uri goes to cropping with a 1:1 aspect ratio. Any
                            // exception from starting the crop is caught and shown as a short
                            // toast instead of ending the activity.
                            ImgUtil.startUCrop(TestActivity.this, data.getData(), 1, 1);//调用相册剪裁
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(TestActivity.this, "图片裁剪失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
                case UCrop.REQUEST_CROP:
                    // The cropped file's Uri is loaded by Glide, which shows the placeholder until
                    // it arrives and, with DiskCacheStrategy.ALL, keeps both source and
                    // transformed data on disk.
                    Uri resultUri = UCrop.getOutput(data);
                    // 更新图片
                    Glide.with(this).load(resultUri).placeholder(R.mipmap.date).diskCacheStrategy(DiskCacheStrategy.ALL).into(img);
                    break;
            }
        }
    }

    private void startCrop() {
        String destinationFileName = "SampleCropImage.jpeg";
        Uri imageUri=Uri.parse("http://star.xiziwang.net/uploads/allimg/140512/19_140512150412_1.jpg");
        UCrop uCrop = UCrop.of(imageUri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));

        uCrop.withAspectRatio(16, 16);// 剪裁最终比例长宽比

        uCrop.withMaxResultSize(300, 300);// 剪裁最终尺寸长宽

        uCrop.start(this);
    }
}
