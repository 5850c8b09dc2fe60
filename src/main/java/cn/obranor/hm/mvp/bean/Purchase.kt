package cn.obranor.hm.mvp.bean

/**
 * One bar of a member's turnover chart (MemberInfoBean.purchaseList). num is whole-number text,
 * inputTime the label shown under the bar.
 */
data class Purchase(
    val num: String? = null,
    val inputTime: String? = null
)
