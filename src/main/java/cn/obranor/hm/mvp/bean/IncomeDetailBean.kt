package cn.obranor.hm.mvp.bean

/**
 * Income of one day or month (v4/hm/income/detail). The amounts are numeric text: current is the
 * chosen day/month, subLeft and subRight the two sub-totals under it.
 */
data class IncomeDetailBean(
    val current: String? = null,
    val subLeft: String? = null,
    val subRight: String? = null,
    val detailList: MutableList<DetailBean>? = null
)
