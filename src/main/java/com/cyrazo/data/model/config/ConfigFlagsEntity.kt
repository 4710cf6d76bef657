/*
 * Holds three display flags, each false unless set.
 */
package com.cyrazo.data.model.config

data class ConfigFlagsEntity(
    val centeredNav: Boolean = false,
    val orangeCheckboxes: Boolean = false,
    val visibleToUser: Boolean = false,
)
