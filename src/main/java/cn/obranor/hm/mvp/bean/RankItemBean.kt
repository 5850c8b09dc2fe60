package cn.obranor.hm.mvp.bean

/**
 * One ranked row. teamName is used by the team ranking, name (else username) by the others; total
 * is numeric text and avatar an image URL.
 */
data class RankItemBean(
    val rank: String? = null,
    val name: String? = null,
    val username: String? = null,
    val teamName: String? = null,
    val total: String? = null,
    val avatar: String? = null
)
