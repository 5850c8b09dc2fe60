package cn.obranor.hm.mvp.bean

/**
 * The user's own ranking row. rank "" or "0" means not ranked; total is numeric text.
 */
data class MyRank(
    val rank: String? = null,
    val total: String? = null
)
