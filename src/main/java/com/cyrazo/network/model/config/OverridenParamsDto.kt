/*
 * Pairs two nullable strings, locale and theme, without validating either value.
 */
package com.cyrazo.network.model.config

data class OverridenParamsDto(
    val locale: String?,
    val theme: String?
)
