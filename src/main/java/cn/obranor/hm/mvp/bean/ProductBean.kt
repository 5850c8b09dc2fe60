package cn.obranor.hm.mvp.bean

/**
 * One product of a machine type (v4/hm/machine/product).
 */
data class ProductBean(
    val id: String? = null,
    val name: String? = null,
    val price: String? = null,
    val thumb: String? = null
)
