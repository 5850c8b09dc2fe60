/*
 * Shows a form for editing a merchant's settlement account and sends the changes through
 * RetrofitService.updateMerchantInfo. Callers state the mode with the "type" extra: type 1 loads a
 * MerchantBean from "info" and fills the form, and only type 1 sends the update on submit. Submit
 * checks four settlement fields in order and stops at the first empty one, then sends them with
 * the account type chosen in a two-item dialog. On success it sets RESULT_OK and finishes.
 */
package cn.obranor.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.obranor.app.api.ApiSubscriber;
import cn.obranor.app.api.NetErrorException;
import cn.obranor.app.api.RetrofitService;
import cn.obranor.app.bean.BaseBean;
import cn.obranor.app.bean.MerchantBean;

public class MerchantModifyActivity extends BaseActivity {

    static final String TAG = "MerchantModifyActivity";

    /**
     * The context must be an Activity, or the cast throws ClassCastException. No "type" extra is
     * set, so mOptType is read as 0.
     */
    public static void openActivityForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, MerchantModifyActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * The bean goes through the intent as a Serializable and is read back with
     * getSerializableExtra when type is 1.
     */
    public static void openActivity(Context context, int type, MerchantBean bean) {
        Intent intent = new Intent(context, MerchantModifyActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("info", bean);
        ((Activity) context).startActivity(intent);
    }

    private EditText mClearAccountInput;
    private EditText mClearNameInput;
    private EditText mPhoneInput;
    private EditText mIDInput;
    private EditText mMerchantRealNameInput;
    private EditText mMerchantAddressInput;
    private EditText mMerchantNameInput;
    private TextView mAreaTextView;
    private EditText mClearLianHaoInput;
    private EditText mClearPhoneInput;

    private String mCurrentUserId;
    private SharedPreferences sp;

    /**
     * These codes are sent to the server as strings, for example "2" for a private account.
     */
    private static final int ACCOUNT_TYPE_PUBLIC = 1;//公户
    private static final int ACCOUNT_TYPE_PRIVATE = 2;//私户
    /**
     * Starts as a public account until the user picks otherwise in the dialog.
     */
    private int mAccountType = ACCOUNT_TYPE_PUBLIC;
    private TextView mAccountTypeTv;

    /**
     * 1 means edit an existing merchant; 0 is the default when no extra is present.
     */
    private int mOptType;
    private MerchantBean mMerchantBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_merchant_modify);

        // The user id comes from the "UserInfo" preferences; if it is missing, "" is sent as the
        // id.
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        mCurrentUserId = sp.getString("id", "");

        // Extras are read before initView because initView fills the form from mOptType and
        // mMerchantBean.
        mOptType = getIntent().getIntExtra("type", 0);
        if (mOptType == 1) {
            mMerchantBean = (MerchantBean) getIntent().getSerializableExtra("info");
        }

        initToolbar();
        initView();
        // The listener is attached after initView, which is where mAccountTypeTv is assigned.
        mAccountTypeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MerchantModifyActivity.this);
                builder.setTitle("选择账户类型");
                String[] accountTypes = {"公户", "私户"};

                builder.setItems(accountTypes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item position maps to the constant: 0 is public and 1 is private. The
                        // label is updated with the field so the screen shows what will be sent.
                        switch (which) {
                            case 0:
                                mAccountType = ACCOUNT_TYPE_PUBLIC;
                                mAccountTypeTv.setText("公户");
                                break;

                            case 1:
                                mAccountType = ACCOUNT_TYPE_PRIVATE;
                                mAccountTypeTv.setText("私户");

                                break;
                        }
                    }
                });
                builder.create().show();
            }
        });

        findViewById(R.id.btn_merchant_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String merchantName = mMerchantNameInput.getText().toString().trim();
                String merchantArea = mAreaTextView.getText().toString().trim();

                String merchantAddr = mMerchantAddressInput.getText().toString().trim();
                String merchantUserName = mMerchantRealNameInput.getText().toString().trim();

                String id = mIDInput.getText().toString().trim();
                String phone = mPhoneInput.getText().toString().trim();

                String clearName = mClearNameInput.getText().toString().trim();
                String clearAccount = mClearAccountInput.getText().toString().trim();
                String clearPhone = mClearPhoneInput.getText().toString().trim();
                String clearLianhao = mClearLianHaoInput.getText().toString().trim();

                // Checked in order: name, account, phone, then bank code. Only the first empty
                // field is reported, and nothing is sent.
                if (TextUtils.isEmpty(clearName)) {
                    Toast.makeText(MerchantModifyActivity.this, "请输入结算户名", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(clearAccount)) {
                    Toast.makeText(MerchantModifyActivity.this, "请输入结算账户", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(clearPhone)) {
                    Toast.makeText(MerchantModifyActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(clearLianhao)) {
                    Toast.makeText(MerchantModifyActivity.this, "请输入联行号", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Submit sends a request only in edit mode; in any other mode the check passes and
                // nothing happens.
                if (mOptType == 1) {
                    showProgressDialog();
                    // Only the user id, the four settlement fields and the account type code are
                    // sent.
                    RetrofitService.updateMerchantInfo(mCurrentUserId,
                            clearName, clearAccount, clearPhone, clearLianhao, String.valueOf(mAccountType))
                            .subscribeWith(new ApiSubscriber<BaseBean>() {
                                @Override
                                public void onNext(BaseBean baseBean) {
                                    cancelProgressDialog();
                                    Toast.makeText(MerchantModifyActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                    // The result is set before finish so that a caller using
                                    // openActivityForResult receives RESULT_OK.
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                protected void onFail(NetErrorException e) {
                                    // Shows the server or network error text and keeps the form
                                    // open so the user can retry.
                                    cancelProgressDialog();
                                    Toast.makeText(MerchantModifyActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            }
        });
    }

    private void initView() {
        mAreaTextView = (TextView) findViewById(R.id.tv_merchant_area);
        mMerchantNameInput = (EditText) findViewById(R.id.tv_merchant_name);
        mMerchantAddressInput = (EditText) findViewById(R.id.tv_merchant_address);
        mMerchantRealNameInput = (EditText) findViewById(R.id.tv_merchant_realname);
        mIDInput = (EditText) findViewById(R.id.tv_merchant_id_num);
        mPhoneInput = (EditText) findViewById(R.id.tv_merchant_phone);

        mClearNameInput = (EditText) findViewById(R.id.tv_merchant_clear_name);
        mClearAccountInput = (EditText) findViewById(R.id.tv_merchant_clear_account);
        mClearPhoneInput = (EditText) findViewById(R.id.tv_merchant_clear_phone);
        mClearLianHaoInput = (EditText) findViewById(R.id.tv_merchant_lian);
        mAccountTypeTv = findViewById(R.id.tv_merchant_account_type);

        // Fills the form only when an edit bean arrived. Account name fills both the real-name
        // field and the settlement-name field, and the account-type label is not set from the
        // bean.
        if (mOptType == 1 && mMerchantBean != null) {
            mMerchantNameInput.setText(mMerchantBean.getMerName());
            mMerchantRealNameInput.setText(mMerchantBean.getAccountName());
            mPhoneInput.setText(mMerchantBean.getMobile());

            mClearNameInput.setText(mMerchantBean.getAccountName());
            mClearAccountInput.setText(mMerchantBean.getAccountNo());
            mClearLianHaoInput.setText(mMerchantBean.getSubBankCode());
            mClearPhoneInput.setText(mMerchantBean.getReservedMobile());
        }
    }

    /**
     * Back finishes the screen without setting a result. The right-hand header view is hidden
     * because this screen has no action for it.
     */
    private void initToolbar() {
        findViewById(R.id.el_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView viewById = findViewById(R.id.tv_header_center);
        viewById.setText("商户信息修改");

        TextView tvHeaderRight = (TextView) findViewById(R.id.tv_header_right);
        tvHeaderRight.setVisibility(View.GONE);
    }
}
