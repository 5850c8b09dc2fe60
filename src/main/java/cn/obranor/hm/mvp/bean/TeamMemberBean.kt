package cn.obranor.hm.mvp.bean

/**
 * One team member (v4/hm/team/member). uid opens the member's details (v4/hm/member/info);
 * transTotal and personalTrans are numeric text.
 */
data class TeamMemberBean(
    val uid: String? = null,
    val name: String? = null,
    val username: String? = null,
    val inviteNum: String? = null,
    val transTotal: String? = null,
    val personalTrans: String? = null,
    val nonActive: String? = null,
    val machineActive: String? = null
)
