package cn.obranor.hm.mvp.bean

/**
 * One claim order (v4/hm/order/list). add_time is in unix seconds.
 */
data class OrderBean(
    val order_no: String? = null,
    val name: String? = null,
    val num: String? = null,
    val price: String? = null,
    val add_time: String? = null
)
