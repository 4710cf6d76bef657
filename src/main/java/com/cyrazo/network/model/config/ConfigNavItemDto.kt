/*
 * Groups a nullable url, inApp flag and label; none is guaranteed present.
 */
package com.cyrazo.network.model.config

data class ConfigNavItemDto(
    val url: String?,
    val inApp: Boolean?,
    val label: String?
)
