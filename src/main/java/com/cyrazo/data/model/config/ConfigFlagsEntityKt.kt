/*
 * Turns a flags DTO into an entity, treating every null flag as false.
 */
package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.FlagsDto

fun FlagsDto.mapToEntity() =
    ConfigFlagsEntity(
        centeredNav = centeredNav ?: false,
        orangeCheckboxes = orangeCheckboxes ?: false,
        visibleToUser = visibleToUser ?: false,
    )
