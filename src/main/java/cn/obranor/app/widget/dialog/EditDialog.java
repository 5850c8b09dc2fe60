/*
 * A bottom sheet with a title, one edit field, a cancel icon and a submit button. The constructor
 * inflates the layout and wires the clicks, then applies the current input type, hint and title.
 * Each setter stores its value, pushes it to the views at once and returns the dialog, so calls
 * can be chained. Submit passes the dialog and the raw text to the callback but does not close the
 * sheet, so the callback decides whether to dismiss.
 */
package cn.obranor.app.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.obranor.app.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class EditDialog extends BottomSheetDialog {
    public enum InputType {
        TEXT, NUMBER, NUMBER_DECIMAL, PHONE
    }

    private EditText mEditText;
    private TextView mTvTextView;
    private String mHint;
    /**
     * Defaults to plain text until setInputType is called.
     */
    private InputType mInputType = InputType.TEXT;
    private String mTitle;
    private OnEnterCallBack mOnEnterCallBack;

    public interface OnEnterCallBack {
        void getEnterContent(EditDialog dialog, String content);
    }

    public EditDialog(Context context) {
        super(context, R.style.EditDialog);
        setContentView(R.layout.dialog_edit);
        mEditText = findViewById(R.id.ed_content);
        mTvTextView = findViewById(R.id.tv_title);
        // design_bottom_sheet is the Material container around the inflated content; making it
        // transparent leaves only the layout's own drawing visible.
        ViewGroup viewGroup = findViewById(R.id.design_bottom_sheet);
        if (viewGroup != null) {
            viewGroup.setBackgroundResource(android.R.color.transparent);
        }
        findViewById(R.id.iv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_submit).setOnClickListener(v -> {
            if (mOnEnterCallBack != null) {
                // The dialog is passed along so the receiver can dismiss it after it has checked
                // the content.
                mOnEnterCallBack.getEnterContent(this, mEditText.getText().toString());
            }
        });
        // These run with the defaults: TEXT input, an empty hint and the fallback title. Later
        // setters apply their changes immediately.
        setInputType();
        showHint();
        showTitle();
    }

    public EditDialog setHint(String hint) {
        mHint = hint;
        showHint();
        return this;
    }

    public EditDialog setTitle(String title) {
        mTitle = title;
        showTitle();
        return this;
    }

    private void showHint() {
        if (mEditText != null) {
            // A null hint and an empty hint both end up as an empty hint.
            mEditText.setHint(TextUtils.isEmpty(mHint) ? "" : mHint);
        }
    }

    private void showTitle() {
        if (mTvTextView != null) {
            // A null or empty title falls back to the default prompt text.
            mTvTextView.setText(TextUtils.isEmpty(mTitle) ? "请输入" : mTitle);
        }
    }

    public EditDialog setOnEnterCallBack(OnEnterCallBack onEnterCallBack) {
        mOnEnterCallBack = onEnterCallBack;
        return this;
    }

    public EditDialog setInputType(InputType inputType) {
        mInputType = inputType;
        setInputType();
        return this;
    }

    /**
     * Maps the dialog's own enum onto Android input-type flags. Returns early if the edit field
     * was not found in the layout.
     */
    private void setInputType() {
        if (mEditText == null) return;
        switch (mInputType) {
            case TEXT:
                mEditText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                break;
            case PHONE:
                mEditText.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
                break;
            case NUMBER:
                mEditText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                break;
            case NUMBER_DECIMAL:
                // The number class combined with the decimal flag lets a decimal point be typed;
                // plain NUMBER allows digits only.
                mEditText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text
                        .InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
        }
    }
}
