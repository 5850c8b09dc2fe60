/*
 * Shows a paginated list of merchants from RetrofitService under a header that holds a QR code of
 * userid and two totals taken from the same response. Pull-to-refresh resets mPage to 0 and
 * replaces the adapter data, while push-to-load-more keeps mPage and appends. Both call
 * fetchQuick, and isLoadMore, set just before the call, decides which of the two paths the shared
 * callback takes. The QR bitmap is encoded on a background task at start, and the header is bound
 * again when the bitmap arrives if list data came first. Item taps open the dialer, open an amount
 * dialog that submits a transfer and then reloads the list, or save the QR image as a JPEG once
 * storage permission is granted.
 */
package cn.obranor.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import cn.obranor.app.CheckActivity;
import cn.obranor.app.R;
import cn.obranor.app.adapter.ActKJAdapter;
import cn.obranor.app.api.ApiSubscriber;
import cn.obranor.app.api.NetErrorException;
import cn.obranor.app.api.RetrofitService;
import cn.obranor.app.bean.BaseBean;
import cn.obranor.app.bean.MerchantInfoBean;
import cn.obranor.app.widget.dialog.EditDialog;

import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * Description:
 * 合伙人划拨界面
 */
public class ActKJActivity extends CheckActivity implements View.OnClickListener, SuperSwipeRefreshLayout.OnPullRefreshListener, SuperSwipeRefreshLayout.OnPushLoadMoreListener, ActKJAdapter.OnItemViewClickListener {
    /**
     * Sent as the page size with every fetchQuick request.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Index of the next page to request. refreshData resets it to 0, and it rises only when a
     * response carries at least one merchant, so a failed or empty load-more asks for the same
     * page again.
     */
    private int mPage = 0;
    /**
     * isLoadMore chooses between appending and replacing in bindRecyclerViewData, and which
     * spinner onFail stops. Both flags are cleared after every response or failure.
     */
    private boolean isLoadMore, isRefresh;
    /**
     * Footers swapped into the refresh layout: mLoadMoreView after a non-empty page, mEndView
     * after an empty one.
     */
    private View mLoadMoreView, mEndView;
    private RecyclerView mRecyclerView;
    private SuperSwipeRefreshLayout mRefreshLayout;
    private ActKJAdapter mAdapter;

    /**
     * Null until generateBitmap's task finishes, and it stays null if encoding fails;
     * onSaveImageClick does nothing while it is null.
     */
    private Bitmap mQRCodeBitmap;
    /**
     * Last response, kept so the header can be bound again once the QR bitmap is ready.
     */
    private MerchantInfoBean mInfo;
    /**
     * Built lazily once and reused; its enter callback is replaced on each showEditDialog call so
     * that it acts on the merchant tapped last.
     */
    private EditDialog mEditDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_kj);
        // Must run before refreshData, because the fetch callbacks use mAdapter and
        // mRefreshLayout.
        initView();
        refreshData();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mRefreshLayout = findViewById(R.id.refresh_layout);
        findViewById(R.id.act_dyf).setOnClickListener(this);
        findViewById(R.id.act_dyt).setOnClickListener(this);
        mLoadMoreView = getLayoutInflater().inflate(R.layout.item_load, null);
        mEndView = getLayoutInflater().inflate(R.layout.item_end, null);
        mRefreshLayout.setOnPullRefreshListener(this);
        mRefreshLayout.setOnPushLoadMoreListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ActKJAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemViewClickListener(this);
        //异步生成二维码图片
        generateBitmap();
    }

    /**
     * 获取划拨列表
     */
    private void fetchQuick(){
        // onNext binds the header and the list; onFail only stops the spinner and shows the error,
        // so the current list and mPage are left unchanged.
        RetrofitService.fetchQuick(userid, token, mPage, PAGE_SIZE)
                .subscribeWith(new ApiSubscriber<MerchantInfoBean>() {
                    @Override
                    public void onNext(MerchantInfoBean info) {
                        mInfo = info;
                        bindTopData(info);
                        bindRecyclerViewData(info);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    protected void onFail(NetErrorException e) {
                        // Stops whichever indicator the current request started.
                        if (isLoadMore)
                            mRefreshLayout.setLoadMore(false);
                        else
                            mRefreshLayout.setRefreshing(false);
                        isLoadMore = false;
                        isRefresh = false;
                        Toast.makeText(ActKJActivity.this, e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_dyf:
                //跳转到电音福页面
                intent = new Intent(this, ActDYFActivity.class);
                intent.putExtra("back", "index");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
                break;
            case R.id.act_dyt:
                //电音团跳转到电音团页面
                intent = new Intent(this, ActDYTActivity.class);
                intent.putExtra("back", "index");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                finish();
                break;
        }
    }

    @Override
    public void onCallPhoneClick(MerchantInfoBean.MerchantBean bean) {
        if (bean == null) return;
        if (TextUtils.isEmpty(bean.getMobile())){
            Toast.makeText(this, "电话号码不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        intent.setData(Uri.parse("tel:" + bean.getMobile())); //填写电话号码
        startActivity(intent);
    }

    @Override
    public void onTransferClick(MerchantInfoBean.MerchantBean bean) {
        if (bean == null) return;
        showEditDialog(bean);
    }

    @Override
    public void onSaveImageClick() {
        // Nothing can be saved until the QR task has produced a bitmap.
        if (mQRCodeBitmap == null) return;
        saveBitmapFile(mQRCodeBitmap);
    }

    private void showEditDialog(MerchantInfoBean.MerchantBean bean){
        if (mEditDialog == null) {
            mEditDialog = new EditDialog(this).setTitle("划拨")
                    .setHint("请输入划拨数量")
                    .setInputType(EditDialog.InputType.NUMBER_DECIMAL);
        }
        //每次绑定当前选中的商户
        mEditDialog.setOnEnterCallBack((dialog, data) -> {
            if (TextUtils.isEmpty(data)){
                Toast.makeText(this, "请输入划拨数量", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only whole positive numbers pass. "5" gives 5, while "2.5" (allowed by the decimal
            // input type) fails parsing and becomes 0, so it is rejected like "0" and the dialog
            // stays open.
            int count;
            try {
                count = Integer.parseInt(data);
            } catch (NumberFormatException e) {
                count = 0;
            }
            if (count <= 0){
                Toast.makeText(this, "请输入划拨数量", Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog closes only after valid input.
            dialog.dismiss();
            submitTransfer(count, bean);
        });
        if (!mEditDialog.isShowing())
            mEditDialog.show();
    }

    /**
     * 提交划拨资格申请
     * @param value 划拨资格数量
     */
    private void submitTransfer(int value, MerchantInfoBean.MerchantBean bean){
        // The progress dialog is closed in both onFail and onNext. On success the list reloads
        // from page 0, so the header totals reflect the transfer.
        showProgressDialog();
        RetrofitService.submitTransfer(userid, token, value, bean.getUid()).subscribeWith(new ApiSubscriber<BaseBean>() {
            @Override
            protected void onFail(NetErrorException e) {
                cancelProgressDialog();
                Toast.makeText(ActKJActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(BaseBean baseResponse) {
                cancelProgressDialog();
                Toast.makeText(ActKJActivity.this, "划转成功", Toast.LENGTH_SHORT).show();
                refreshData();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 设置顶部数据
     */
    private void bindTopData(MerchantInfoBean info){
        // A null response shows zeros. The bitmap may still be null here; generateBitmap binds the
        // header again once it is ready.
        mAdapter.setHeaderData(mQRCodeBitmap, info == null ? 0 : info.getPartnerVfSum(),info == null ? 0 : info.getCount());
    }

    /**
     * 绑定数据
     */
    private void bindRecyclerViewData(MerchantInfoBean info) {
        // A null list is handed to the adapter as it is.
        List<MerchantInfoBean.MerchantBean> data = info != null ? info.getArylist() : null;
        if (isLoadMore){
            mRefreshLayout.setLoadMore(false);
            mAdapter.appendData(data);
        } else {
            mRefreshLayout.setRefreshing(false);
            mAdapter.setData(data);
        }
        // If a refresh returns 20 items, mPage becomes 1 and the loading footer shows. If a later
        // load-more returns no items, mPage stays 1 and the end footer shows. A short but
        // non-empty page still counts as non-empty.
        if (data != null && data.size() > 0){
            mRefreshLayout.setFooterView(mLoadMoreView);
            mPage++;
        } else {
            mRefreshLayout.setFooterView(mEndView);
        }
        isLoadMore = false;
        isRefresh = false;
    }

    /**
     * 数据刷新
     */
    private void refreshData(){
        isRefresh = true;
        isLoadMore = false;
        // Paging restarts from the first page, and bindRecyclerViewData replaces rather than
        // appends.
        mPage = 0;
        fetchQuick();
    }

    /**
     * 加载更多
     */
    private void loadMoreData(){
        // mPage is kept, so the request asks for the page after the last non-empty one.
        isRefresh = false;
        isLoadMore = true;
        fetchQuick();
    }

    /**
     * The empty callbacks here and below are required by the refresh-layout listener interfaces.
     */
    @Override
    public void onPullDistance(int distance) {

    }

    @Override
    public void onPullEnable(boolean enable) {

    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onPushDistance(int distance) {

    }

    @Override
    public void onPushEnable(boolean enable) {

    }

    @Override
    public void onLoadMore() {
        loadMoreData();
    }

    @SuppressLint("StaticFieldLeak")
    private void generateBitmap(){
        // Encoding runs off the main thread and onPostExecute runs on it, so it may touch views.
        // The anonymous task holds this activity until it finishes; the annotation only silences
        // lint's warning about that.
        new AsyncTask<Void, Void, Bitmap>(){
            @Override
            protected Bitmap doInBackground(Void... voids) {
                // Side length of 110 dp, converted to pixels for this device's density.
                return QRCodeEncoder.syncEncodeQRCode(userid, BGAQRCodeUtil.dp2px(ActKJActivity.this, 110),
                        Color.BLACK);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    mQRCodeBitmap = bitmap;
                    // If the list response arrived before the bitmap, bind the header again now;
                    // otherwise the later bindTopData call picks up the bitmap.
                    if (mInfo != null) bindTopData(mInfo);
                } else {
                    Toast.makeText(ActKJActivity.this, "生成二维码失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * 请求文件读写权限,保存图片文件
     */
    private void saveBitmapFile(Bitmap bitmap) {
        // The callback gets true only when both requested permissions are granted.
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted){
                        bitmap2File(bitmap);
                    } else {
                        Toast.makeText(this, "你尚未开启读写权限",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void bitmap2File(Bitmap bitmap){
        // Folder DYHB in the external storage root, created if it is absent.
        File file = new File(Environment.getExternalStorageDirectory(),"DYHB");         //创建文件夹
        if(!file.exists()){
            file.mkdir();
        }
        // Millisecond timestamp name such as DY_<millis>.jpg; the delete below handles an exact
        // clash.
        String fileName = "DY_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
        File file1 = new File(file,fileName);         //创建文件fileName
        if(file1.exists()){                      //如果文件fileName已经存在,删除文件
            file1.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file1);
            // JPEG at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            Toast.makeText(ActKJActivity.this,"图片保存至"+file1.getAbsolutePath(),Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(ActKJActivity.this,"图片保存失败",Toast.LENGTH_SHORT).show();
            // On a write failure, return before the gallery insertion and the scan broadcast.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(ActKJActivity.this,"图片保存失败",Toast.LENGTH_SHORT).show();
            return;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // Adds a copy to MediaStore so it shows in the gallery. A failure here is only logged,
            // and the broadcast is still sent.
            MediaStore.Images.Media.insertImage(getContentResolver(), file1.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Asks the media scanner to index the new file.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file1);
        intent.setData(uri);
        sendBroadcast(intent);// 发送广播
    }

    @Override
    protected void onDestroy() {
        // Dismiss the dialog before destruction so its window is not leaked.
        if (mEditDialog != null && mEditDialog.isShowing()){
            mEditDialog.dismiss();
        }
        super.onDestroy();
    }
}
