package cn.obranor.hm.mvp.bean

/**
 * One team member's figures and turnover by day (v4/hm/member/info).
 */
data class MemberInfoBean(
    val uid: String? = null,
    val name: String? = null,
    val username: String? = null,
    val inviteNum: String? = null,
    val transTotal: String? = null,
    val personalTrans: String? = null,
    val nonActive: String? = null,
    val machineActive: String? = null,
    val purchaseList: MutableList<Purchase>? = null
)
