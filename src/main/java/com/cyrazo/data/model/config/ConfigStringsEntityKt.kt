/*
 * Converts the strings DTO into ConfigStringsEntity one field at a time.
 */
package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigStringsDto

/**
 * Each null DTO field becomes an empty string, so callers never get null text; for example, a
 * missing addText yields "".
 */
internal fun ConfigStringsDto.mapToEntity(): ConfigStringsEntity = ConfigStringsEntity(
    userFriendlyName = userFriendlyName ?: "",
    appNameShort = appNameShort ?: "",
    comScoreId = comScoreId ?: "",
    description = description ?: "",
    removeText = removeText ?: "",
    addText = addText ?: "",
    trademarkText = trademarkText ?: "",
    appNameLong = appNameLong ?: ""
)
