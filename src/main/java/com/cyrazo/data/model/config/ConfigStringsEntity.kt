package com.cyrazo.data.model.config

/**
 * String values from the config.
 *
 * @property removeText text for a remove action.
 * @property addText text for an add action.
 * @property userFriendlyName user friendly name.
 * @property comScoreId comScore analytics id.
 * @property appNameShort Short app name.
 * @property appNameLong Long app name
 */
data class ConfigStringsEntity(
    val userFriendlyName: String = "",
    val appNameShort: String = "",
    val comScoreId: String = "",
    val description: String = "",
    val removeText: String = "",
    val addText: String = "",
    val trademarkText: String = "",
    val appNameLong: String = ""
)
