// Stand-in for the wheel picker library's DateWheelLayout (com.github.gzuliyujiang.wheelpicker): year,
// month and day wheels (android NumberPickers) kept within a date range, each followed by its label.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;

import java.util.Calendar;

public class DateWheelLayout extends LinearLayout {
    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private final TextView yearLabel;
    private final TextView monthLabel;
    private final TextView dayLabel;
    private DateEntity startDate;
    private DateEntity endDate;

    public DateWheelLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearWheel = addWheel();
        yearLabel = addLabel();
        monthWheel = addWheel();
        monthLabel = addLabel();
        dayWheel = addWheel();
        dayLabel = addLabel();
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRanges();
            }
        };
        yearWheel.setOnValueChangedListener(onChange);
        monthWheel.setOnValueChangedListener(onChange);
        // Until a range is set: ten years either side of today.
        DateEntity today = DateEntity.today();
        setRange(DateEntity.target(today.getYear() - 10, 1, 1), DateEntity.target(today.getYear() + 10, 12, 31), today);
    }

    /**
     * @param dateMode 0: year, month and day; 1: year and month
     */
    public void setDateMode(int dateMode) {
        // Only mode 1 hides anything in this stub: every other value shows all three wheels. In
        // the library, a month-and-day mode (2) hides the year wheel instead.
        int dayVisibility = dateMode == 1 ? GONE : VISIBLE;
        dayWheel.setVisibility(dayVisibility);
        dayLabel.setVisibility(dayVisibility);
    }

    public void setDateLabel(CharSequence year, CharSequence month, CharSequence day) {
        yearLabel.setText(year);
        monthLabel.setText(month);
        dayLabel.setText(day);
    }

    public void setRange(DateEntity startValue, DateEntity endValue, DateEntity defaultValue) {
        startDate = startValue;
        endDate = endValue;
        setWheel(yearWheel, startValue.getYear(), endValue.getYear(), defaultValue.getYear());
        updateRanges();
        monthWheel.setValue(defaultValue.getMonth());
        updateRanges();
        dayWheel.setValue(defaultValue.getDay());
    }

    public int getSelectedYear() {
        return yearWheel.getValue();
    }

    public int getSelectedMonth() {
        return monthWheel.getValue();
    }

    public int getSelectedDay() {
        return dayWheel.getValue();
    }

    /**
     * Narrows the month and day wheels to the months of the chosen year and the days of the chosen
     * month that lie in the range.
     */
    private void updateRanges() {
        int year = yearWheel.getValue();
        setWheel(monthWheel, year == startDate.getYear() ? startDate.getMonth() : 1,
                year == endDate.getYear() ? endDate.getMonth() : 12, monthWheel.getValue());
        int month = monthWheel.getValue();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int minDay = year == startDate.getYear() && month == startDate.getMonth() ? startDate.getDay() : 1;
        int maxDay = year == endDate.getYear() && month == endDate.getMonth()
                ? endDate.getDay() : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        setWheel(dayWheel, minDay, maxDay, dayWheel.getValue());
    }

    private static void setWheel(NumberPicker wheel, int min, int max, int value) {
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(Math.max(min, Math.min(max, value)));
        wheel.setWrapSelectorWheel(false);
    }

    private NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    private TextView addLabel() {
        TextView label = new TextView(getContext());
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return label;
    }
}
