/*
 * Collects card-holder name, card number, ID number, phone, validity, security code and bank name,
 * then submits them as a new bank card for the user id stored in the "UserInfo" preferences. The
 * submit button checks the fields in order and stops at the first empty one or at an unticked
 * agreement box. It then calls RetrofitService.submitAddBank with a progress dialog shown; success
 * sets RESULT_OK and finishes, and failure shows the error message. The card-type row opens a
 * two-choice picker, and the agreement text carries a clickable span.
 */
package cn.obranor.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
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
import cn.obranor.app.model.ReturnJson;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AddBankActivity extends BaseActivity {
	/**
	 * Read once in onCreate and sent as the uid of the new card.
	 */
	private String mCurrentUserId;
	private SharedPreferences sp;
	private EditText mUsernameInput;
	private EditText mBankNumberInput;
	private EditText mIdCardInput;
	private EditText mPhoneInput;
	private EditText mValidInput;
	private EditText mCvvInput;
	private EditText mBankNameInput;
	private TextView mBankTypeTv;
	/**
	 * Set only by the card-type picker and shown in mBankTypeTv.
	 */
	private String mBankType;
	private CheckBox mChooseProtocolCb;

	/**
	 * Case 1 shows the server message when checkCode rejects the reply; otherwise it reports
	 * success, returns RESULT_OK and finishes.
	 */
	private Handler handler = new Handler(new WeakReference<Handler.Callback>(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Toast.makeText(AddBankActivity.this, R.string.app_error, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					final ReturnJson json = (ReturnJson) msg.obj;
					if (!tu.checkCode(AddBankActivity.this, json)) {
						Toast.makeText(AddBankActivity.this, json.getMessage(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AddBankActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						AddBankActivity.this.finish();
					}
					break;
			}
			return false;
		}
	}).get());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank);
		// The id is read before the views are set up, and an empty string is used when none is
		// stored.
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		mCurrentUserId = sp.getString("id", "");
		initToolbar();
		initView();
		findViewById(R.id.btn_add_bank_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All inputs are trimmed, so a field holding only spaces counts as empty in the
				// checks below.
				String username = mUsernameInput.getText().toString().trim();
				String bankNumber = mBankNumberInput.getText().toString().trim();
				String id = mIdCardInput.getText().toString().trim();
				String phone = mPhoneInput.getText().toString().trim();
				String valid = mValidInput.getText().toString().trim();
				String cvv = mCvvInput.getText().toString().trim();
				String bankName = mBankNameInput.getText().toString().trim();
				boolean choose = mChooseProtocolCb.isChecked();

				// Each check shows its own prompt and returns, so only the first missing field is
				// reported and no request is sent.
				if (TextUtils.isEmpty(username)) {
					Toast.makeText(AddBankActivity.this, "请输入持卡人姓名", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(bankNumber)) {
					Toast.makeText(AddBankActivity.this, "请输入卡号", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(id)) {
					Toast.makeText(AddBankActivity.this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(AddBankActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(valid)) {
					Toast.makeText(AddBankActivity.this, "请输入有效期", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(cvv)) {
					Toast.makeText(AddBankActivity.this, "请输入安全码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(bankName)) {
					Toast.makeText(AddBankActivity.this, "请输入开户行名称", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!choose) {
					Toast.makeText(AddBankActivity.this, "请勾选服务协议", Toast.LENGTH_SHORT).show();
					return;
				}

				data = new HashMap<>();
				data.put("uid", mCurrentUserId);
				data.put("realName", username);
				data.put("idCard", id);
				data.put("accNo", bankNumber);
				data.put("mobile", phone);
				data.put("validity", valid);
				data.put("cvv2", cvv);
				data.put("bankName", bankName);
				showProgressDialog();
				// The fields are passed as separate arguments in this order: user id, name, ID
				// number, card number, phone, validity, security code, bank name.
				RetrofitService.submitAddBank(mCurrentUserId, username, id, bankNumber, phone, valid,
						cvv, bankName).subscribeWith(new ApiSubscriber<BaseBean>() {
					@Override
					public void onNext(BaseBean t) {
						// The dialog is closed on both success and failure, so the screen is never
						// left blocked.
						cancelProgressDialog();
						Toast.makeText(AddBankActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						AddBankActivity.this.finish();
					}

					@Override
					protected void onFail(NetErrorException error) {
						cancelProgressDialog();
						Toast.makeText(AddBankActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete() {

					}
				});
			}
		});
		mBankTypeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AddBankActivity.this);
				builder.setTitle("选择卡类型");
				// which is the tapped index, 0 for a debit card and 1 for a credit card, and picks
				// the label shown.
				final String[] animals = {"储蓄卡", "信用卡"};
				builder.setItems(animals, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mBankType = animals[which];
						mBankTypeTv.setText(mBankType);
					}
				});
				builder.create().show();
			}
		});
	}

	private void initView() {
		mUsernameInput = (EditText) findViewById(R.id.ed_bank_username);
		mBankNumberInput = (EditText) findViewById(R.id.ed_bank_number);
		mIdCardInput = (EditText) findViewById(R.id.ed_bank_id);
		mPhoneInput = (EditText) findViewById(R.id.ed_bank_phone);
		mValidInput = (EditText) findViewById(R.id.ed_bank_valid);
		mCvvInput = (EditText) findViewById(R.id.ed_bank_cvv);
		mBankTypeTv = (TextView) findViewById(R.id.ed_bank_type);
		mBankNameInput = (EditText) findViewById(R.id.ed_bank_name);
		mChooseProtocolCb = (CheckBox) findViewById(R.id.cb_choose_protocol);
		TextView protolTv = (TextView) findViewById(R.id.tv_bank_protocol);
		SpannableString spannableString = new SpannableString("我已阅读并同意签署《电银服务协议》");
		// The span runs from index 9 to 17, so it covers the bracketed agreement title including
		// both brackets; tapping it does nothing, and its underline is turned off.
		spannableString.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View view) {

			}
		}, 9, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		protolTv.setText(spannableString);
		// Clickable spans respond to taps only when the TextView uses LinkMovementMethod.
		protolTv.setMovementMethod(LinkMovementMethod.getInstance());
		// Stops the tapped span from showing a highlight colour.
		protolTv.setHighlightColor(Color.TRANSPARENT);
	}

	private void initToolbar() {
		findViewById(R.id.el_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without setting a result, so the caller gets the default cancel result.
				AddBankActivity.this.finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.tv_header_center);
		title.setText("添加银行卡");
		TextView add = (TextView) findViewById(R.id.tv_header_right);
		// This screen has no right-side header action.
		add.setVisibility(View.GONE);
	}

}
