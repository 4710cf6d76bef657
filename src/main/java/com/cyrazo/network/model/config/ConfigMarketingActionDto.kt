/*
 * Pairs a url and label with a tri-state inApp flag that can be true, false or null.
 */
package com.cyrazo.network.model.config

data class ConfigMarketingActionDto(
    val url: String?,
    val inApp: Boolean?,
    val label: String?
)
