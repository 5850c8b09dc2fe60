package cn.obranor.app.datepicker;

import android.content.Context;

public class DateUtils {

    /**
     * @return the screen width in pixels
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
