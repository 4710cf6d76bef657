/*
 * Pairs a skin's type with its name; either may be omitted.
 */
package com.cyrazo.data.model.config

data class ConfigSkinEntity(
    val type: String = "",
    val name: String = "",
)
