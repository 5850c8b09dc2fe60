package cn.obranor.hm.mvp.bean

/**
 * One client (v4/hm/client/list). add_time is in unix seconds.
 */
data class ClientBean(
    val name: String? = null,
    val mobile: String? = null,
    val add_time: String? = null
)
