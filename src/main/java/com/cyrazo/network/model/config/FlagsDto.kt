/*
 * Holds three nullable Boolean flags; test each with == true, since null is unset.
 */
package com.cyrazo.network.model.config

data class FlagsDto(
    val centeredNav: Boolean?,
    val orangeCheckboxes: Boolean?,
    val visibleToUser: Boolean?
)
