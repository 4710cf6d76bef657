/*
 * Maps an images DTO to its entity, turning a null photo value into an empty string.
 */
@file:JvmName("ConfigMarketingCardImagesEntityKt")

package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigMarketingCardImagesDto

fun ConfigMarketingCardImagesDto.mapToEntity():ConfigMarketingCardImagesEntity {
    return ConfigMarketingCardImagesEntity(
        marketingCardPhoto = this.marketingCardPhoto ?: ""
    )
}
