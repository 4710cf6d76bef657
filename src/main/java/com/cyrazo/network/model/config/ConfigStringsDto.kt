/*
 * Holds eleven nullable strings; any of them may be absent, so callers must supply fallbacks.
 */
package com.cyrazo.network.model.config

/**
 * Data class, so equals, hashCode and copy compare or copy all eleven fields.
 */
data class ConfigStringsDto(
    val userFriendlyName: String?,
    val appNameShort: String?,
    val comScoreId: String?,
    val description: String?,
    val removeText: String?,
    val addText: String?,
    val trademarkText: String?,
    val appNameLong: String?,
    val introMessageId: String?,
    val introMessageBody: String?,
    val introMessageTitle: String?
)
