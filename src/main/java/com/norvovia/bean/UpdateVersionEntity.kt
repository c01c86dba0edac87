/*
 * Update payload; detail and each of its fields may be null, so readers must handle missing
 * values.
 */
package com.norvovia.bean

/**
 * 版本更新信息；upgradeStatus 为 2 时强制更新。
 */
data class UpdateVersionEntity(
    val upgradeStatus: Int,
    val detail: Detail?
) {
    data class Detail(
        val version: String?,
        val renewContent: String?,
        val renewAddress: String?
    )
}
