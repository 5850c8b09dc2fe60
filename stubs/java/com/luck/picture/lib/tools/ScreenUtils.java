// Stand-in for the picture selector library's ScreenUtils (com.luck.picture.lib.tools): screen size
// in pixels.
package com.luck.picture.lib.tools;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
