/*
 * Lets a merchant pick five credential photos, confirm each one, upload it, and track which
 * uploads have succeeded. A tap on a photo tile calls ImgUtil.choicePhoto with that tile's request
 * code. onActivityResult maps the returned code back to the tile's preview views and photo type
 * id, and showUploadDialogTip asks for confirmation. It then encodes the image to Base64 off the
 * main thread and hands it to uploadMerchantPhoto, which sends it with the user id and marks that
 * type done in mUploadResultMap. isUploadComplete reads that map to gate leaving by back key,
 * toolbar back and submit; pending subscriptions live in mRequests until onDestroy.
 */
package cn.obranor.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.obranor.app.BaseActivity;
import cn.obranor.app.R;
import cn.obranor.app.api.ApiSubscriber;
import cn.obranor.app.api.NetErrorException;
import cn.obranor.app.api.RetrofitService;
import cn.obranor.app.bean.BaseBean;
import cn.obranor.app.util.Base64Util;
import cn.obranor.app.util.ImgUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UploadMerchantPhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Photo type ids sent to the server as photoType and also used as keys of mUploadResultMap;
     * onCreate seeds the map with the same literals "1" to "5", so changing a value here means
     * changing the seeded key too.
     */
    private static final String PHOTO_FRONT_ID = "1";
    private static final String PHOTO_BACK_ID = "2";
    private static final String PHOTO_HOLD_ID = "3";
    private static final String PHOTO_FRONT_BANK = "4";
    private static final String PHOTO_BACK_BANK = "5";

    /**
     * Request codes passed to ImgUtil.choicePhoto and matched again in onActivityResult; they must
     * stay distinct so each result reaches exactly one tile.
     */
    private static final int REQ_FRONT_ID_CARD = 100;
    private static final int REQ_BACK_ID_CARD = 200;
    private static final int REQ_HOLD_ID_CARD = 300;
    private static final int REQ_FRONT_BANK = 400;
    private static final int REQ_BACK_BANK = 500;
    private TextView mFrontIDCardTv;
    private TextView mBackIDCardTv;
    private TextView mFrontBankTv;
    private TextView mBackBankTv;
    private View mFrontIDCardView;
    private View mBackIDCardView;
    private View mHoldIDCardView;
    private View mFrontBankView;
    private View mBackBankView;
    private ImageView mFrontIDCardImage;
    private ImageView mBackIDCardImage;
    private ImageView mHoldIDCardImage;
    private ImageView mFrontBankImage;
    private ImageView mBackBankImage;
    /**
     * Read once in onCreate from the "UserInfo" preferences and sent with every upload; it is an
     * empty string when no id is stored.
     */
    private String mCurrentUserId;
    private TextView mRightNavView;
    //设置状态 一共要上传五张照片
    private final HashMap<String, Boolean> mUploadResultMap = new HashMap<>();
    private TextView mHoldIDCardTv;
    /**
     * Holds both the Base64 encoding subscription and the upload subscription, so clearing it in
     * onDestroy disposes whichever is still running.
     */
    private final CompositeDisposable mRequests = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_merchant_photo);
        initToolbar();
        //获取控件
        mFrontIDCardView = findViewById(R.id.el_merchant_image_id);
        mFrontIDCardImage = findViewById(R.id.img_merchant_id_card_front);
        mFrontIDCardTv = findViewById(R.id.tv_merchant_id_card_front);
        mBackIDCardView = findViewById(R.id.el_merchant_idcard_back);
        mBackIDCardImage = findViewById(R.id.img_merchant_idcard_back);
        mBackIDCardTv = findViewById(R.id.tv_merchant_idcard_back);
        mHoldIDCardView = findViewById(R.id.el_merchant_hold);
        mHoldIDCardImage = findViewById(R.id.img_merchant_hold);
        mHoldIDCardTv = findViewById(R.id.tv_merchant_hold);
        mFrontBankView = findViewById(R.id.el_merchant_bank_front);
        mFrontBankImage = findViewById(R.id.img_merchant_bank_front);
        mFrontBankTv = findViewById(R.id.tv_merchant_bank_front);
        mBackBankView = findViewById(R.id.el_merchant_bank_back);
        mBackBankImage = findViewById(R.id.img_merchant_bank_back);
        mBackBankTv = findViewById(R.id.tv_merchant_bank_back);
        //设置监听
        mFrontIDCardView.setOnClickListener(this);
        mBackIDCardView.setOnClickListener(this);
        mHoldIDCardView.setOnClickListener(this);
        mFrontBankView.setOnClickListener(this);
        mBackBankView.setOnClickListener(this);
        findViewById(R.id.btn_submit_upload).setOnClickListener(this);
        //获取当前的用户ID
        SharedPreferences accountPreference = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        mCurrentUserId = accountPreference.getString("id", "");
        //设置默认状态为未完成
        mUploadResultMap.put("1", false);
        mUploadResultMap.put("2", false);
        mUploadResultMap.put("3", false);
        mUploadResultMap.put("4", false);
        mUploadResultMap.put("5", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, is ignored and the tile is
        // left unchanged.
        if (resultCode == RESULT_OK) {
            //获取图片的Uri
            Uri chosenUri = getUriFromIntent(data);
            // A null Uri can only happen when the intent has no data and ImgUtil.imageUri is also
            // null; nothing is shown or uploaded then.
            if (chosenUri == null) {
                return;
            }
            switch (requestCode) {
                //根据请求码区分不同的返回结果
                case REQ_FRONT_ID_CARD:
                    showUploadDialogTip(chosenUri, mFrontIDCardImage, mFrontIDCardTv, PHOTO_FRONT_ID);
                    break;
                case REQ_BACK_ID_CARD:
                    showUploadDialogTip(chosenUri, mBackIDCardImage, mBackIDCardTv, PHOTO_BACK_ID);
                    break;
                case REQ_HOLD_ID_CARD:
                    showUploadDialogTip(chosenUri, mHoldIDCardImage, mHoldIDCardTv, PHOTO_HOLD_ID);
                    break;
                case REQ_FRONT_BANK:
                    showUploadDialogTip(chosenUri, mFrontBankImage, mFrontBankTv, PHOTO_FRONT_BANK);
                    break;
                case REQ_BACK_BANK:
                    showUploadDialogTip(chosenUri, mBackBankImage, mBackBankTv, PHOTO_BACK_BANK);
                    break;
                default:
                    break;
            }
        }
    }

    @Nullable
    private Uri getUriFromIntent(Intent data) {
        if (data != null && data.getData() != null) {
            return data.getData();
        } else {
            return ImgUtil.imageUri;
        }
    }

    /**
     * 弹出提示是否上传
     *
     * @param uri                照片的Uri对象
     * @param photoImageView     预览的ImageView
     * @param photoDescTextView  预览文字说明
     * @param photoType          照片类型
     */
    private void showUploadDialogTip(final Uri uri, final ImageView photoImageView, final TextView photoDescTextView, final String photoType) {
        // Choosing the negative button does nothing, so the photo is neither previewed nor marked
        // as uploaded. The positive button starts the encode-then-upload chain for this one Uri.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否上传")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("立即上传", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //在子线程中读取图片并转换为Base64字符串
                        showProgressDialog();
                        // subscribeOn(Schedulers.io()) runs this map off the main thread, so
                        // reading and decoding a large image does not block the UI. The size log
                        // uses integer division: 2,048,000 bytes logs "2000 KB".
                        Observable.just(uri).map(new Function<Uri, String>() {
                            @Override
                            public String apply(Uri uri) throws Exception {
                                //从uri中获取字节数
                                byte[] bytes = ImgUtil.getImgByteFromUri(UploadMerchantPhotoActivity.this, uri);
                                Log.d("IMAGE-X", "ImageSize: " + bytes.length / 1024 + " KB");
                                //将字节流的问题使用BitmapFactory进行解码并返回可用的Bitmap对象
                                Bitmap originBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                //转换为Base64字符串
                                return Base64Util.bitmapToBase64(originBitmap);
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<String>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // Registering the disposable lets onDestroy cancel an
                                        // encoding still in progress.
                                        mRequests.add(d);
                                    }

                                    // observeOn(mainThread) delivers the string on the main
                                    // thread, so uploadMerchantPhoto may touch views;
                                    // Observable.just emits one value, so each confirmation
                                    // triggers one upload.
                                    @Override
                                    public void onNext(String s) {
                                        //获取base64字符串 上传文件下图片文件
                                        uploadMerchantPhoto(photoType, s, uri, photoImageView, photoDescTextView);

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        e.printStackTrace();
                                        cancelProgressDialog();
                                    }

                                    @Override
                                    public void onComplete() {
                                        cancelProgressDialog();
                                    }
                                });
                    }
                }).create()
                .show();
    }

    /**
     * 上传图片到服务器
     */
    private void uploadMerchantPhoto(final String photoType, String photoBase64, final Uri uri, final ImageView photoImageView, final TextView photoDescTextView) {
        // Runs on the main thread from the encoder's onNext; the photo type and the target views
        // travel along so the callbacks below update the right tile.
        showProgressDialog();
        // The arguments go in the order the service method takes them: a fixed code, the photo
        // type id, the Base64 image and the current user id; the subscription is added to
        // mRequests so onDestroy can dispose it.
        mRequests.add(RetrofitService.uploadMerchantInfo(
                "8002",
                photoType,
                photoBase64,
                mCurrentUserId
        ).subscribeWith(new ApiSubscriber<BaseBean>() {
            @Override
            public void onNext(BaseBean baseBean) {
                // The type is marked done only in this success callback; a failed request leaves
                // its entry false, so isUploadComplete keeps blocking exit.
                Toast.makeText(UploadMerchantPhotoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                //保存状态
                mUploadResultMap.put(photoType, true);
            }

            @Override
            public void onComplete() {
                cancelProgressDialog();
                //成功了之后的逻辑
                //使用Glide加载显示
                Glide.with(UploadMerchantPhotoActivity.this)
                        .load(uri)
                        .skipMemoryCache(true)  //内存缓存禁用
                        .diskCacheStrategy(DiskCacheStrategy.NONE) //硬盘缓存禁用
                        .centerCrop() //中心剪切显示
                        .into(photoImageView);
                //显示上传成功
                photoDescTextView.setTextColor(getResources().getColor(R.color.white));
                photoDescTextView.setText("上传成功");
            }

            @Override
            protected void onFail(NetErrorException e) {
                Toast.makeText(UploadMerchantPhotoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes every pending encode or upload so their callbacks do not run against this
        // finished activity.
        mRequests.clear();
    }

    private void initToolbar() {
        // The toolbar back button applies the same rule as onBackPressed: while any photo is still
        // false in mUploadResultMap, the user must confirm before the screen finishes.
        findViewById(R.id.el_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isUploadComplete()) {
                    new AlertDialog.Builder(UploadMerchantPhotoActivity.this)
                            .setTitle("提醒")
                            .setMessage("图片还未上传完整，是否退出？")
                            .setNegativeButton("继续上传", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
                } else {
                    finish();
                }
            }
        });
        TextView title = findViewById(R.id.tv_header_center);
        title.setText("商户证件照片上传");
        mRightNavView = findViewById(R.id.tv_header_right);
        mRightNavView.setVisibility(View.VISIBLE);
        mRightNavView.setVisibility(View.GONE);
        mRightNavView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Returns false at the first false entry, so map iteration order does not matter. With the
     * five entries seeded false in onCreate, it is true only after all five uploads have
     * succeeded.
     */
    private boolean isUploadComplete() {
        Iterator<Map.Entry<String, Boolean>> iterator = mUploadResultMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Boolean> entry = iterator.next();
            if (!entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Leaving with photos missing needs confirmation; once all five are uploaded, normal back
        // handling runs without a result code.
        if (!isUploadComplete()) {
            new AlertDialog.Builder(this)
                    .setTitle("提醒")
                    .setMessage("图片还未上传完整，是否退出？")
                    .setNegativeButton("继续上传", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).create().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Each tile id maps to its own request code, which onActivityResult later uses to pick the
        // preview views and photo type.
        switch (v.getId()) {
            case R.id.el_merchant_image_id:
                ImgUtil.choicePhoto(this, REQ_FRONT_ID_CARD);
                break;
            case R.id.el_merchant_idcard_back:
                ImgUtil.choicePhoto(this, REQ_BACK_ID_CARD);
                break;
            case R.id.el_merchant_hold:
                ImgUtil.choicePhoto(this, REQ_HOLD_ID_CARD);
                break;
            case R.id.el_merchant_bank_front:
                ImgUtil.choicePhoto(this, REQ_FRONT_BANK);
                break;
            case R.id.el_merchant_bank_back:
                ImgUtil.choicePhoto(this, REQ_BACK_BANK);
                break;
            // Submit only reports success when all five photos are uploaded: it then sets
            // RESULT_OK before finishing. Otherwise it offers the same exit prompt, and exiting
            // from there sets no result.
            case R.id.btn_submit_upload:
                if (!isUploadComplete()) {
                    new AlertDialog.Builder(this)
                            .setTitle("提醒")
                            .setMessage("图片还未上传完整，是否退出？")
                            .setNegativeButton("继续上传", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
