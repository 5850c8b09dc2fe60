/*
 * Inflates the layout and wires both buttons in the constructor, so the dialog can be shown right
 * after it is built; the setters return this for chaining.
 */
package cn.obranor.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obranor.app.R;

/**
 * Prompt with a message, cancel and confirm. Cancel dismisses; confirm calls the listener, which
 * decides whether to dismiss (without a listener it dismisses).
 */
public class MessageDialog extends Dialog {
    private TextView mMessageTv;
    private OnConfirmClickListener mOnConfirmClickListener;

    public interface OnConfirmClickListener {
        void onConfirmClick(Dialog dialog);
    }

    public MessageDialog(Context context) {
        super(context, R.style.MessageDialog);
        setContentView(R.layout.dialog_message);
        mMessageTv = findViewById(R.id.tv_message_content);
        // Cancel never consults the listener.
        findViewById(R.id.tv_message_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_message_confirm).setOnClickListener(v -> {
            if (mOnConfirmClickListener != null) {
                // The listener receives the dialog itself and must call dismiss to close it.
                mOnConfirmClickListener.onConfirmClick(this);
            } else {
                dismiss();
            }
        });
        // Width is 80% of the screen width, e.g. 864 px on a 1080 px screen; height follows the
        // content.
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public MessageDialog setMessage(String message) {
        mMessageTv.setText(message);
        return this;
    }

    /**
     * Passing null brings back dismiss-on-confirm.
     */
    public MessageDialog setOnConfirmClickListener(OnConfirmClickListener listener) {
        mOnConfirmClickListener = listener;
        return this;
    }
}
