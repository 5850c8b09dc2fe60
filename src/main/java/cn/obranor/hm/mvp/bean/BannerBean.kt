package cn.obranor.hm.mvp.bean

/**
 * One article or banner (v4/hm/article/list, BannerDialog): title, page url and cover thumb.
 */
data class BannerBean(
    val title: String? = null,
    val url: String? = null,
    val thumb: String? = null
)
