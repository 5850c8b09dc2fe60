package cn.obranor.hm.mvp.bean

/**
 * One poster of v4/hm/poster/list: its title and image (thumb).
 */
data class PosterItemBean(
    val title: String? = null,
    val thumb: String? = null
)
