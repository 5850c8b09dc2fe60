package cn.obranor.hm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import cn.obranor.hm.mvp.poster.view.PosterActivity

import com.wareroom.lib_base.utils.cache.MMKVUtil

/**
 * Entry points of the hm module for the app.
 */
object DYHelper {

    /**
     * True when the hm module has a logged-in user, that is a user name saved in MMKVUtil.
     */
    @JvmStatic
    fun hasLoggedDYHM(): Boolean {
        return !TextUtils.isEmpty(MMKVUtil.getUserName())
    }

    /**
     * Opens the hm module's home screen, 素材库.
     */
    @JvmStatic
    fun openDYHM(context: Context) {
        val intent = Intent(context, PosterActivity::class.java)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
