/*
 * Holds nullable type and name strings, with no checks on either.
 */
package com.cyrazo.network.model.config

data class ConfigSkinDto(
    val type: String?,
    val name: String?
)
