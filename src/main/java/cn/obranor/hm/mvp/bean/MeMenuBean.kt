package cn.obranor.hm.mvp.bean

import androidx.annotation.DrawableRes

/**
 * One entry of the "me" menu, built locally: its label and its icon drawable.
 */
data class MeMenuBean(
    val name: String,
    @DrawableRes val icon: Int
)
