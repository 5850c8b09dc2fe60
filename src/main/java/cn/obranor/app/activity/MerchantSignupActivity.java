/*
 * Collects a merchant's name, area, address, identity and settlement-account details and submits
 * them. The form either registers a new merchant or, when started with type 1 and a MerchantBean,
 * updates settlement details. onCreate reads the user id from the UserInfo preferences and the
 * launch extras before initView runs, because initView needs mOptType and mMerchantBean to prefill
 * fields. The area picker and account-type dialog write into their TextViews and mAccountType,
 * which the submit button reads back. Updates are answered in an ApiSubscriber and registrations
 * through handler message 1, and either success sets RESULT_OK and finishes.
 */
package cn.obranor.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.obranor.app.BaseActivity;
import cn.obranor.app.R;
import cn.obranor.app.api.ApiSubscriber;
import cn.obranor.app.api.NetErrorException;
import cn.obranor.app.api.RetrofitService;
import cn.obranor.app.bean.BaseBean;
import cn.obranor.app.bean.MerchantBean;
import cn.obranor.app.citypicker.CityPickerDialog;
import cn.obranor.app.citypicker.OnSureLisener;
import cn.obranor.app.model.ReturnJson;

import java.util.HashMap;

public class MerchantSignupActivity extends BaseActivity {

	final static String TAG = MerchantSignupActivity.class.getSimpleName();

	private TextView mAreaTextView;
	private EditText mMerchantNameInput;
	private EditText mMerchantAddressInput;
	private EditText mMerchantRealNameInput;
	private EditText mIDInput;
	private EditText mPhoneInput;
	private EditText mClearNameInput;
	private EditText mClearAccountInput;
	private EditText mClearPhoneInput;
	private EditText mClearLianHaoInput;

	private TextView mAccountTypeTv;

	private SharedPreferences sp;
	private String mCurrentUserId;

	private MerchantBean mMerchantBean;

	/**
	 * Values sent as the account type: 1 for the public account, 2 for the private one; the choice
	 * dialog maps its items 0 and 1 onto them.
	 */
	private static final int ACCOUNT_TYPE_PUBLIC = 1;
	private static final int ACCOUNT_TYPE_PRIVATE = 2;

	/**
	 * 账户类型，默认为公户，
	 */
	private int mAccountType = ACCOUNT_TYPE_PUBLIC;

	/**
	 * 1 表示修改已有商户信息
	 */
	private int mOptType;

	/**
	 * Opens the form for a new registration; no type extra is set, so mOptType reads back as 0.
	 * The context must be an Activity or the cast throws ClassCastException.
	 */
	public static void openActivityForResult(Context context, int requestCode) {
		Intent intent = new Intent(context, MerchantSignupActivity.class);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the form with the extras onCreate reads, "type" (1 means edit) and "info", a
	 * serialized MerchantBean. No result is requested here, so the RESULT_OK set on success only
	 * reaches a caller that used openActivityForResult.
	 */
	public static void openActivity(Context context, int type, MerchantBean merchantBean) {
		Intent intent = new Intent(context, MerchantSignupActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("info", merchantBean);
		((Activity) context).startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_signup);

		sp = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// A missing id reads as an empty string, which is then sent unchanged as the user id.
		mCurrentUserId = sp.getString("id", "");

		// The bean is read only for type 1; for any other type mMerchantBean stays null and
		// initView leaves the form empty.
		mOptType = getIntent().getIntExtra("type", 0);
		if (mOptType == 1) {
			mMerchantBean = (MerchantBean) getIntent().getSerializableExtra("info");
		}

		// Both must run before the listeners below, which use the views that initView looks up.
		initToolbar();
		initView();

		mAreaTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CityPickerDialog dialog = new CityPickerDialog(MerchantSignupActivity.this);
				dialog.setOnSureLisener(new OnSureLisener() {
					@Override
					public void onSure(String address) {

						Log.d(TAG, "Area: " + address);

						// The picked string is shown as-is and read back from this view as the
						// area on submit.
						mAreaTextView.setText(address);
					}
				});
				dialog.show();
			}
		});

		mAccountTypeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MerchantSignupActivity.this);

				builder.setTitle("选择账户类型")
						.setItems(new String[]{"公户", "私户"}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The index follows the order of the two-item array, 0 public and
								// 1 private; the label and mAccountType are set together so what
								// is shown matches what is sent.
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
			public void onClick(View v) {
				// Every value is trimmed, so input made only of spaces counts as empty in the
				// checks below.
				String merchantName = mMerchantNameInput.getText().toString().trim();
				String merchantArea = mAreaTextView.getText().toString().trim();
				String merchantAddress = mMerchantAddressInput.getText().toString().trim();
				String merchantRealName = mMerchantRealNameInput.getText().toString().trim();
				String merchantID = mIDInput.getText().toString().trim();
				String merchantPhone = mPhoneInput.getText().toString().trim();
				String merchantClearName = mClearNameInput.getText().toString().trim();
				String merchantClearAccount = mClearAccountInput.getText().toString().trim();
				String merchantClearPhone = mClearPhoneInput.getText().toString().trim();
				String merchantClearLian = mClearLianHaoInput.getText().toString().trim();

				// Checks run in form order and stop at the first empty field with its own toast,
				// so one tap shows at most one message.
				if (TextUtils.isEmpty(merchantName)) {
					Toast.makeText(MerchantSignupActivity.this, "请输入商户名称", Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(merchantArea)) {
					Toast.makeText(MerchantSignupActivity.this, "请选择地区", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(merchantAddress)) {
					Toast.makeText(MerchantSignupActivity.this, "请输入详细地址", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(merchantRealName)) {
					Toast.makeText(MerchantSignupActivity.this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(merchantID)) {
					Toast.makeText(MerchantSignupActivity.this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(merchantPhone)) {
					Toast.makeText(MerchantSignupActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(merchantClearName)) {
					Toast.makeText(MerchantSignupActivity.this, "请输入结算户名", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(merchantClearAccount)) {
					Toast.makeText(MerchantSignupActivity.this, "请输入结算账户", Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(merchantClearPhone)) {
					Toast.makeText(MerchantSignupActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(merchantClearLian)) {
					Toast.makeText(MerchantSignupActivity.this, "请输入联行号", Toast.LENGTH_SHORT).show();
					return;
				}

				// In edit mode all ten fields must still be filled, but only the four settlement
				// fields and the account type (as a string) are sent. The return keeps the
				// registration request below from also going out.
				if (mOptType == 1) {

					RetrofitService.updateMerchantInfo(mCurrentUserId, merchantClearName, merchantClearAccount,
							merchantClearPhone, merchantClearLian, String.valueOf(mAccountType))
							.subscribeWith(new ApiSubscriber<BaseBean>() {
								@Override
								public void onNext(BaseBean baseBean) {
									Toast.makeText(MerchantSignupActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
									setResult(RESULT_OK);
									finish();
								}

								@Override
								protected void onFail(NetErrorException e) {
									Toast.makeText(MerchantSignupActivity.this, e.getMessage(), Toast.LENGTH_SHORT)
											.show();
								}

								@Override
								public void onComplete() {

								}
							});

					return;
				}

				// A fresh request map replaces the inherited one and carries all ten fields plus
				// the user id and the account type as an int.
				data = new HashMap<String, Object>();
				data.put("uid", mCurrentUserId);
				data.put("merName", merchantName);
				data.put("realName", merchantRealName);
				data.put("merDis", merchantArea);
				data.put("merAddress", merchantAddress);
				data.put("idCard", merchantID);
				data.put("mobile", merchantPhone);
				data.put("accountName", merchantClearName);
				data.put("accountNo", merchantClearAccount);
				data.put("reservedMobile", merchantClearPhone);
				data.put("subBankCode", merchantClearLian);
				data.put("settleAccType", mAccountType);
				// The 1 passed here is the what code whose branch in handler checks the reply and
				// closes the form on success.
				tu.requestPOSTV5("merchant/register", data, handler, 1);
			}
		});
	}

	private void initView() {
		mAreaTextView = findViewById(R.id.tv_merchant_area);
		mMerchantNameInput = findViewById(R.id.tv_merchant_name);
		mMerchantAddressInput = findViewById(R.id.tv_merchant_address);
		mMerchantRealNameInput = findViewById(R.id.tv_merchant_realname);
		mIDInput = findViewById(R.id.tv_merchant_id_num);
		mPhoneInput = findViewById(R.id.tv_merchant_phone);
		mClearNameInput = findViewById(R.id.tv_merchant_clear_name);
		mClearAccountInput = findViewById(R.id.tv_merchant_clear_account);
		mClearPhoneInput = findViewById(R.id.tv_merchant_clear_phone);
		mClearLianHaoInput = findViewById(R.id.tv_merchant_lian);
		mAccountTypeTv = findViewById(R.id.tv_merchant_account_type);

		// Prefill happens only in edit mode with a bean present. The real-name box takes the
		// bean's account name, while area, address, ID number and settlement phone stay blank. The
		// account type is not prefilled and stays public unless picked again.
		if (mOptType == 1 && mMerchantBean != null) {
			mMerchantNameInput.setText(mMerchantBean.getMerName());
			mMerchantRealNameInput.setText(mMerchantBean.getAccountName());
			mPhoneInput.setText(mMerchantBean.getMobile());

			mClearNameInput.setText(mMerchantBean.getAccountName());
			mClearAccountInput.setText(mMerchantBean.getAccountNo());
			mClearLianHaoInput.setText(mMerchantBean.getSubBankCode());
		}
	}

	private void initToolbar() {
		findViewById(R.id.el_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_header_center)).setText("商户注册申请");
		((TextView) findViewById(R.id.tv_header_right)).setVisibility(View.GONE);
	}

	/**
	 * what 0 shows the generic error; what 1 carries a ReturnJson reply to the registration
	 * request.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0: // 网络异常提示
					Toast.makeText(MerchantSignupActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					ReturnJson jn = (ReturnJson) msg.obj;
					// On a failed check the returned message is shown and the form stays open, so
					// the user can correct it and submit again.
					if (!tu.checkCode(MerchantSignupActivity.this, jn)) {
						Toast.makeText(MerchantSignupActivity.this, jn.getMessage(), Toast.LENGTH_SHORT).show();
						return false;
					}

					Toast.makeText(MerchantSignupActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
					break;
			}
			return false;
		}
	});
}
