package cn.obranor.hm.util

import android.content.Context

object ToolUtil {

    /**
     * The screen width in pixels.
     */
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }
}
