package cn.obranor.hm.mvp.bean

/**
 * One 素材库 tab (v4/hm/poster/type). id is sent back as typeID of v4/hm/poster/list.
 */
data class PosterTypeBean(
    val id: String? = null,
    val name: String? = null
)
