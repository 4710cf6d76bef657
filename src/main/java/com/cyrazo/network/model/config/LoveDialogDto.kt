/*
 * Carries three nullable integer settings with no defaults or range checks.
 */
package com.cyrazo.network.model.config

data class LoveDialogDto(
    val initialOpens: Int?,
    val fanDays: Int?,
    val riskDays: Int?
)
