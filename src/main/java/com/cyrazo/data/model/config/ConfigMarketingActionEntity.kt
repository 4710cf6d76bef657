/*
 * Holds one marketing action's URL, in-app flag and label, all non-null.
 */
package com.cyrazo.data.model.config

data class ConfigMarketingActionEntity(
    val url: String = "",
    val inApp: Boolean = false,
    val label: String = ""
)
