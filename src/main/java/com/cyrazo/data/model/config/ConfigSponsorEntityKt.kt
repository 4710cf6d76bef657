/*
 * Maps the sponsor container DTO; a null birthdays value yields a birthday entity with all-empty
 * URLs.
 */
package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.SponsorContainerDto

internal fun SponsorContainerDto.mapToEntity(): ConfigSponsorEntity = ConfigSponsorEntity(
    birthdays = birthdays?.mapToEntity() ?: ConfigSponsorBirthdayEntity()
)
