package cn.obranor.hm.mvp.bean

/**
 * Performance ranking (v4/hm/rank): the user's own row and one page of ranked rows.
 */
data class RankBean(
    val myRank: MyRank? = null,
    val list: MutableList<RankItemBean>? = null
)
