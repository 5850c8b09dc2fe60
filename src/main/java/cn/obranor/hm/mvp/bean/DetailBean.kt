package cn.obranor.hm.mvp.bean

/**
 * One income entry of IncomeDetailBean.detailList. price is numeric text, add_time unix seconds.
 */
data class DetailBean(
    val price: String? = null,
    val order_no: String? = null,
    val add_time: String? = null
)
