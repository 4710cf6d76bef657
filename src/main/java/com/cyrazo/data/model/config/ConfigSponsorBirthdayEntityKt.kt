/*
 * Maps a sponsor DTO to a birthday entity, turning each null field into an empty string.
 */
package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.SponsorDto

internal fun SponsorDto.mapToEntity(): ConfigSponsorBirthdayEntity = ConfigSponsorBirthdayEntity(
    logoLinkUrl = logoLinkUrl ?: "",
    trackingUrl = trackingUrl ?: "",
    logoUrl = logoUrl ?: ""
)
