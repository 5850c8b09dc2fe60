/*
 * Bottom-sheet date dialog. Its setters only store values, and onCreate builds a DatePicker from
 * them when the dialog is first shown. Picker changes go through onChanged, which refreshes the
 * message line and passes the date on. Confirm dismisses the dialog and reports the selected date
 * along with a granularity string.
 */
package cn.obranor.app.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obranor.app.R;
import cn.obranor.app.datepicker.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Bottom dialog with a DatePicker, a title, an optional line showing the selection in the message
 * format, and cancel/confirm. The sure listener is read when the user confirms, so it may be set
 * after show().
 */
public class DatePickDialog extends Dialog implements OnChangeLisener {
    /**
     * These defaults apply unless the setters are called before the first show: a year-to-minute
     * picker spanning five years on either side.
     */
    private DateType type = DateType.TYPE_ALL;
    private int yearLimt = 5;
    private CharSequence title;
    private String messageFormat;
    private TextView titleView, messageView;
    private DatePicker mDatePicker;
    private OnChangeLisener onChangeLisener;
    private OnSureLisener onSureLisener;

    public DatePickDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    /**
     * type and yearLimt only affect the picker built when the dialog is first shown.
     */
    public void setType(DateType type) {
        this.type = type;
    }

    public void setYearLimt(int yearLimt) {
        this.yearLimt = yearLimt;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    /**
     * The title is stored so a value set before onCreate is applied once titleView exists. After
     * that, the view is updated at once.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_pick);
        titleView = (TextView) findViewById(R.id.date_pick_title);
        messageView = (TextView) findViewById(R.id.date_pick_message);
        titleView.setText(title);
        // The start date is always the moment of creation. If the current year is Y, the year
        // wheel with the default limit covers Y-5 to Y+5.
        mDatePicker = new DatePicker(getContext(), type);
        mDatePicker.setStartDate(new Date());
        mDatePicker.setYearLimt(yearLimt);
        mDatePicker.setOnChangeLisener(this);
        mDatePicker.init();
        ((FrameLayout) findViewById(R.id.wheelLayout)).addView(mDatePicker);
        // The picker reports only after a scroll finishes, so the initial selection is shown here.
        showMessage(mDatePicker.getSelectDate());
        findViewById(R.id.date_pick_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.date_pick_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs before the callback, so the listener sees the dialog already
                // closing.
                dismiss();
                if (onSureLisener != null) {
                    // TYPE_YM reports "month". TYPE_YMD and TYPE_ALL both report "day".
                    onSureLisener.onSure(mDatePicker.getSelectDate(), type == DateType.TYPE_YM ? "month" : "day");
                }
            }
        });
        // Window settings follow setContentView so they apply to the laid-out dialog: pinned to
        // the bottom, full width, height fitted to the content.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onChanged(Date date) {
        showMessage(date);
        if (onChangeLisener != null) {
            onChangeLisener.onChanged(date);
        }
    }

    private void showMessage(Date date) {
        // Without a format the line is hidden. For example, "yyyy-MM" would show only the year and
        // month.
        if (messageFormat == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            // A new SimpleDateFormat is built on each call with the default locale.
            messageView.setText(new SimpleDateFormat(messageFormat, Locale.getDefault()).format(date));
        }
    }
}
