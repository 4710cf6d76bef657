/*
 * Maps the advertising DTO's view interval to an entity, using 0 when it is absent.
 */
package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.AdvertisingDto

data class ConfigShowAdEntity(
    val showEveryNthView: Int = 0
)

fun AdvertisingDto.mapToEntity() =
    ConfigShowAdEntity(showEveryNthView ?: 0)
