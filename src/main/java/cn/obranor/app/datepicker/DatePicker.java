/*
 * Date wheel picker. init reads the start date, fills the five wheels with labelled ranges and
 * selects the start values. getSelectDate rebuilds a Date from the wheel indexes. When a scroll
 * finishes on the year or month wheel, the day wheel is refitted to that month's length, and the
 * new date is then reported to the change listener. Set the start date, year limit and listener
 * before init, since init reads them.
 */
package cn.obranor.app.datepicker;

import android.content.Context;

import androidx.core.content.ContextCompat;

import cn.obranor.app.R;
import cn.obranor.app.datepicker.bean.DateType;
import cn.obranor.app.datepicker.view.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * Year, month, day, hour and minute wheels, of which the type shows: TYPE_YM year and month,
 * TYPE_YMD also the day, TYPE_ALL all five. The years run from yearLimt before to yearLimt after
 * the start date. Call init() after the setters.
 */
public class DatePicker extends BaseWheelPick {
    private final DateType type;
    /**
     * This defaults to now, so init works even without setStartDate.
     */
    private Date startDate = new Date();
    private int yearLimt = 5;
    private int minYear;
    private OnChangeLisener onChangeLisener;
    private WheelView yearView, monthView, dayView, hourView, minuteView;

    public DatePicker(Context context, DateType type) {
        super(context);
        this.type = type;
        textColor = ContextCompat.getColor(context, R.color.cB6BEC9);
        selectColor = ContextCompat.getColor(context, R.color.maincolor);
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setYearLimt(int yearLimt) {
        this.yearLimt = yearLimt;
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void init() {
        yearView = (WheelView) findViewById(R.id.wheel_year);
        monthView = (WheelView) findViewById(R.id.wheel_month);
        dayView = (WheelView) findViewById(R.id.wheel_day);
        hourView = (WheelView) findViewById(R.id.wheel_hour);
        minuteView = (WheelView) findViewById(R.id.wheel_minute);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        int year = calendar.get(Calendar.YEAR);
        // minYear is the year at wheel index 0, and the selected year is minYear plus the index.
        // With a limit of 5 the wheel holds 11 years and starts at index 5.
        minYear = year - yearLimt;
        setWheelListener(yearView, labels(minYear, year + yearLimt, "年"), false);
        setWheelListener(monthView, labels(1, 12, "月"), false);
        // The day count comes from the start date's month, for example 29 for a leap-year
        // February.
        setWheelListener(dayView, labels(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "日"), false);
        setWheelListener(hourView, labels(0, 23, "时"), false);
        setWheelListener(minuteView, labels(0, 59, "分"), false);
        yearView.setCurrentItem(year - minYear);
        // Calendar.MONTH is zero-based, which matches the wheel: index 0 is "1月".
        monthView.setCurrentItem(calendar.get(Calendar.MONTH));
        dayView.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        hourView.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        minuteView.setCurrentItem(calendar.get(Calendar.MINUTE));
        // Hidden wheels keep their indexes, but getSelectDate ignores them for the shorter types.
        if (type != DateType.TYPE_ALL) {
            hourView.setVisibility(GONE);
            minuteView.setVisibility(GONE);
        }
        if (type == DateType.TYPE_YM) {
            dayView.setVisibility(GONE);
        }
    }

    /**
     * @return the selected date; the hidden wheels count as the first day and as 00:00
     */
    public Date getSelectDate() {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes seconds and milliseconds, so two selections of the same minute compare
        // equal.
        calendar.clear();
        calendar.set(minYear + yearView.getCurrentItem(), monthView.getCurrentItem(),
                type == DateType.TYPE_YM ? 1 : dayView.getCurrentItem() + 1,
                type == DateType.TYPE_ALL ? hourView.getCurrentItem() : 0,
                type == DateType.TYPE_ALL ? minuteView.getCurrentItem() : 0);
        return calendar.getTime();
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Only a year or month change can alter the number of days, so hour, minute and day
        // scrolls skip the refit.
        if (wheel == yearView || wheel == monthView) {
            updateDays();
        }
        if (onChangeLisener != null) {
            onChangeLisener.onChanged(getSelectDate());
        }
    }

    /**
     * Fits the day wheel to the selected month, keeping the day when the month has it.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The calendar is set to day 1 so that getActualMaximum measures the chosen month itself.
        calendar.set(minYear + yearView.getCurrentItem(), monthView.getCurrentItem(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = dayView.getCurrentItem();
        dayView.setItems(labels(1, days, "日"));
        // The day is clamped to the new length. For example, day 31 (index 30) moving to a 28-day
        // February becomes index 27, which is 28日.
        dayView.setCurrentItem(Math.min(day, days - 1));
    }

    /**
     * This fills the range from to to inclusive. For example, labels(1, 3, "月") gives 1月, 2月 and
     * 3月. A range where to is less than from - 1 would give a negative array size.
     */
    private static String[] labels(int from, int to, String unit) {
        String[] labels = new String[to - from + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (from + i) + unit;
        }
        return labels;
    }

    @Override
    protected int getItemHeight() {
        // yearView is assigned only in init, so calling this before init would throw a
        // NullPointerException.
        return yearView.getItemHeight();
    }

    @Override
    protected void setData(Object[] datas) {

    }

    @Override
    protected int getLayout() {
        return R.layout.wheel_date;
    }
}
