/*
 * A dialog fragment that issues a typed count to the user id passed to newInstance, using the
 * stored user's credentials. Each time it starts, it fetches the current maximum it may issue and
 * shows that number. The confirm button checks the entry against the maximum, then submits the
 * transfer while a progress dialog is shown, and closes only on success.
 */
package cn.obranor.app.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.obranor.app.R;
import cn.obranor.app.api.ApiSubscriber;
import cn.obranor.app.api.NetErrorException;
import cn.obranor.app.api.RetrofitService;
import cn.obranor.app.bean.BaseBean;
import cn.obranor.app.bean.MerchantInfoBean;

public class IssuedShortcutCodeDialog extends DialogFragment {
    private String mUserID;
    private String mToken;
    private String mToUserID;
    /**
     * The maximum from the latest fetch. It stays 0 until the first response arrives, so any
     * positive entry is rejected before then.
     */
    private int mMax;
    private TextView mMaxTextView;
    private EditText mEditText;
    protected ProgressDialog progressDialog;

    public static IssuedShortcutCodeDialog newInstance(String toUserID) {
        Bundle args = new Bundle();
        args.putString("toUserID", toUserID);

        IssuedShortcutCodeDialog fragment = new IssuedShortcutCodeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mUserID = getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("id", "");
        mToken = getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("token", "");
        Bundle extras = getArguments();
        if (extras != null) {
            // Without arguments mToUserID stays null.
            mToUserID = extras.getString("toUserID", "");
        }
        View inflate = inflater.inflate(R.layout.dialog_issued_short_code, container, false);
        mMaxTextView = inflate.findViewById(R.id.is_num);
        mEditText = inflate.findViewById(R.id.is_edit);
        inflate.findViewById(R.id.is_cancel).setOnClickListener(v -> dismiss());
        inflate.findViewById(R.id.is_sure).setOnClickListener(v -> submitIssued());
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The maximum is fetched again on every start, for example after the app returns from the
        // background.
        fetchQuick();
    }

    private void showProgressDialog() {
        // Does not stack a second progress dialog while one is already showing.
        if (progressDialog != null && progressDialog.isShowing()) return;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.show();
    }

    private void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * 获取当前最多可下发数
     */
    private void fetchQuick() {
        // Only getPartnerVfSum is read from the response; 0 and 20 are the page and page-size
        // arguments.
        RetrofitService.fetchQuick(mUserID, mToken, 0, 20)
                .subscribeWith(new ApiSubscriber<MerchantInfoBean>() {
                    @Override
                    public void onNext(MerchantInfoBean merchantInfoBean) {
                        // A null response counts as zero available.
                        mMax = merchantInfoBean == null ? 0 : merchantInfoBean.getPartnerVfSum();
                        if (mMaxTextView != null) {
                            mMaxTextView.setText("当前最多可下发" + mMax + "个");
                        }
                    }

                    @Override
                    protected void onFail(NetErrorException e) {
                        // The fragment may already be detached when the response arrives; in that
                        // case the toast is skipped.
                        if (getContext() == null) return;
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 提交下发
     */
    private void submitIssued() {
        String s = mEditText.getText().toString();
        // Checks run in this order: empty, not an int, not positive, above the maximum. Only a
        // value from 1 to mMax reaches submitTransfer. With mMax 5, "7" shows the maximum message
        // and "0" shows the must-be-positive message.
        if (TextUtils.isEmpty(s)) {
            Toast.makeText(getActivity(), "请输入下发数", Toast.LENGTH_LONG).show();
            return;
        }
        int num;
        try {
            num = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            // Non-numeric text, and numbers beyond int range, get the same maximum message.
            Toast.makeText(getActivity(), "当前最多可下发" + mMax + "个", Toast.LENGTH_LONG).show();
            return;
        }
        if (num <= 0) {
            Toast.makeText(getActivity(), "下发数必须大于0", Toast.LENGTH_LONG).show();
            return;
        }
        if (num > mMax) {
            Toast.makeText(getActivity(), "当前最多可下发" + mMax + "个", Toast.LENGTH_LONG).show();
            return;
        }
        submitTransfer(num);
    }

    /**
     * 提交下发
     *
     * @param num 下发数
     */
    private void submitTransfer(int num) {
        showProgressDialog();
        // mToUserID has to be a numeric string, because Long.parseLong throws on anything else
        // before any request is made.
        RetrofitService.submitTransfer(mUserID, mToken, num, Long.parseLong(mToUserID))
                .subscribeWith(new ApiSubscriber<BaseBean>() {
                    @Override
                    protected void onFail(NetErrorException e) {
                        // The progress dialog is closed first on both failure and success.
                        cancelProgressDialog();
                        if (getContext() == null) return;
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(BaseBean baseBean) {
                        cancelProgressDialog();
                        if (getContext() == null) return;
                        Toast.makeText(getActivity(), "划转成功", Toast.LENGTH_SHORT).show();
                        // The dialog is dismissed only after success; a failure leaves it open so
                        // the count can be changed and sent again.
                        dismiss();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
