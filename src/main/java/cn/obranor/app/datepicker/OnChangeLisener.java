/*
 * Callback that DatePickCenterDialog implements to receive and relay picker date changes.
 */
package cn.obranor.app.datepicker;

import java.util.Date;

/**
 * 选取日期改变监听
 */
public interface OnChangeLisener {
    void onChanged(Date date);
}
