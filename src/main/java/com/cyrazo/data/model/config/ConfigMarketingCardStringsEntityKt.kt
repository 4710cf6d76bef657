/*
 * Maps a strings DTO to its entity, so a null title or body becomes an empty string rather than
 * null.
 */
@file:JvmName("ConfigMarketingCardStringsEntityKt")

package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigMarketingCardStringsDto

fun ConfigMarketingCardStringsDto.mapToEntity(): ConfigMarketingCardStringsEntity {
    return ConfigMarketingCardStringsEntity(
        cardTitle = this.cardTitle ?: "",
        cardBody = this.cardBody ?: ""
    )
}
