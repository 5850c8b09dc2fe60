/*
 * Shows the outcome of the merchant photo report, chosen from a status string passed at launch.
 * Status "1" or "2" shows the not-finished state with no network call. Any other value, including
 * a missing extra, calls tryReport, which queries the report result for the stored user id and
 * picks the success, waiting or failed view from regStatus. Every show method fills the same icon,
 * title, description and button. The failed and not-finished views offer to relaunch
 * UploadMerchantPhotoActivity.
 */
package cn.obranor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obranor.app.BaseActivity;
import cn.obranor.app.R;
import cn.obranor.app.api.ApiSubscriber;
import cn.obranor.app.api.NetErrorException;
import cn.obranor.app.api.RetrofitService;
import cn.obranor.app.bean.ReportResultBean;

/**
 * 上传商户证件照片结果
 */
public class UploadMerchantPhotoResultActivity extends BaseActivity {

    /**
     * Stores the status under the "status" key that onCreate reads back; the value decides whether
     * a server query happens at all.
     */
    public static void openUploadMerchantResultActivity(Context context, String status) {
        Intent starter = new Intent(context, UploadMerchantPhotoResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_merchant_photo_result);
        initToolbar();
        //检测此时的状态
        Bundle bundle = getIntent().getExtras();
        // Defaults to an empty string, so launching without extras falls through to tryReport. For
        // example, status "2" shows showUndone at once, while "0" or "" queries the server.
        String reportStatus = "";
        if (bundle != null) {
            reportStatus = bundle.getString("status", "");
        }
        if ("1".equals(reportStatus) || "2".equals(reportStatus)) {
            showUndone();
        } else {
            tryReport();
        }
    }

    private void initToolbar() {
        findViewById(R.id.el_back).setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.tv_header_center);
        title.setText("商户证件照片上传");
        View mRightNavView = findViewById(R.id.tv_header_right);
        mRightNavView.setVisibility(View.GONE);
    }

    private void tryReport() {
        //查询报备结果
        showProgressDialog();
        // The user id comes from the "UserInfo" preferences and is an empty string when absent.
        RetrofitService.getReportResult(
                //当前用户的ID
                getSharedPreferences("UserInfo", MODE_PRIVATE).getString("id", "")
        ).subscribeWith(new ApiSubscriber<ReportResultBean>() {
            @Override
            public void onNext(ReportResultBean reportResultBean) {
                // A null bean leaves the layout as inflated. regStatus "0" shows success and "1"
                // shows waiting; any other value, including null, shows failure, since
                // "0".equals(null) is false.
                if (reportResultBean != null) {
                    if ("0".equals(reportResultBean.getRegStatus())) {
                        showSuccess();
                    } else if ("1".equals(reportResultBean.getRegStatus())) {
                        showWait();
                    } else {
                        //其它状态都显示重新上传
                        showFail();
                    }
                }
            }

            @Override
            public void onComplete() {
                cancelProgressDialog();
            }

            @Override
            protected void onFail(NetErrorException me) {
                cancelProgressDialog();
                Toast.makeText(UploadMerchantPhotoResultActivity.this, "获取报备信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets the shared icon, title, description and button together; calling another show method
     * later overwrites all four, so the last call wins.
     */
    private void showSuccess() {
        ImageView resultImageView = findViewById(R.id.iv_result);
        resultImageView.setImageResource(R.mipmap.img_result_success);
        TextView resultTitleTextView = findViewById(R.id.tv_result);
        resultTitleTextView.setText("审核成功");
        TextView resultDescTextView = findViewById(R.id.tv_result_des);
        resultDescTextView.setText("恭喜您，已通过报备审核");
        Button submitBtn = findViewById(R.id.btn_submit_upload);
        submitBtn.setVisibility(View.VISIBLE);
        submitBtn.setText("完成");
        submitBtn.setOnClickListener(v -> finish());
    }

    private void showWait() {
        ImageView resultImageView = findViewById(R.id.iv_result);
        resultImageView.setImageResource(R.mipmap.img_result_wait);
        TextView resultTitleTextView = findViewById(R.id.tv_result);
        resultTitleTextView.setText("审核中");
        TextView resultDescTextView = findViewById(R.id.tv_result_des);
        resultDescTextView.setText("您的报备信息正在审核中，请耐心等待");
        Button submitBtn = findViewById(R.id.btn_submit_upload);
        submitBtn.setVisibility(View.VISIBLE);
        submitBtn.setText("确定");
        submitBtn.setOnClickListener(v -> finish());
    }

    private void showFail() {
        ImageView resultImageView = findViewById(R.id.iv_result);
        resultImageView.setImageResource(R.mipmap.img_result_fail);
        TextView resultTitleTextView = findViewById(R.id.tv_result);
        resultTitleTextView.setText("审核失败");
        TextView resultDescTextView = findViewById(R.id.tv_result_des);
        resultDescTextView.setText("抱歉，您的报备审核未通过");
        Button submitBtn = findViewById(R.id.btn_submit_upload);
        submitBtn.setVisibility(View.VISIBLE);
        submitBtn.setText("重新上传");
        // Starts the upload screen and finishes this one, so backing out of the upload screen does
        // not return to this outdated result.
        submitBtn.setOnClickListener(v -> {
            startActivity(new Intent(UploadMerchantPhotoResultActivity.this, UploadMerchantPhotoActivity.class));
            finish();
        });
    }


    /**
     * Uses the same icon and button action as showFail but different text; it is reached only from
     * the launch status, never from the server query.
     */
    private void showUndone() {
        ImageView resultImageView = findViewById(R.id.iv_result);
        resultImageView.setImageResource(R.mipmap.img_result_fail);
        TextView resultTitleTextView = findViewById(R.id.tv_result);
        resultTitleTextView.setText("未完成");
        TextView resultDescTextView = findViewById(R.id.tv_result_des);
        resultDescTextView.setText("抱歉，您尚未完成商户证件照片上传");
        Button submitBtn = findViewById(R.id.btn_submit_upload);
        submitBtn.setVisibility(View.VISIBLE);
        submitBtn.setText("重新上传");
        submitBtn.setOnClickListener(v -> {
            startActivity(new Intent(UploadMerchantPhotoResultActivity.this, UploadMerchantPhotoActivity.class));
            finish();
        });
    }

}
