package cn.obranor.hm.mvp.bean

/**
 * One 机具申领 tab (v4/hm/machine/type). id is sent back as typeID of v4/hm/machine/product. Both are
 * non-null for the tab list; a missing key leaves "" and the entry is skipped.
 */
data class MachineTypeBean(
    val id: String = "",
    val name: String = ""
)
