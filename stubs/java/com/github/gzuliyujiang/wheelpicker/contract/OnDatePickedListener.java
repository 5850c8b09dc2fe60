// Stand-in for the wheel picker library's OnDatePickedListener (com.github.gzuliyujiang.wheelpicker):
// told the date chosen in a DatePicker (month is 1-based).
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnDatePickedListener {
    void onDatePicked(int year, int month, int day);
}
