// Stands in for lib_base's DimensionUtils: dp to px.
package com.wareroom.lib_base.utils;

import android.content.Context;

public class DimensionUtils {
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
