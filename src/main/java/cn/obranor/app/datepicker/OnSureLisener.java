/*
 * Receives the confirmed date and its granularity; DatePickCenterDialog passes "day" or "month".
 */
package cn.obranor.app.datepicker;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date selectDate,String str);
}
