/*
 * Holds three nullable Int settings; each defaults to 0, but null is still allowed.
 */
package com.cyrazo.data.model.config

data class LoveDialogEntity(
    val initialOpens: Int? = 0,
    val fanDays: Int? = 0,
    val riskDays: Int? = 0
)
