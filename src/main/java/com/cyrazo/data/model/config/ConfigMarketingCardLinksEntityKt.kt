/*
 * Maps a links DTO to its entity: each null action becomes a default action entity, while a
 * present one goes through its own mapToEntity.
 */
@file:JvmName("ConfigMarketingCardLinksEntityKt")

package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigMarketingCardLinksDto

fun ConfigMarketingCardLinksDto.mapToEntity():ConfigMarketingCardLinksEntity {
    return ConfigMarketingCardLinksEntity(
        cardAction = this.cardAction?.mapToEntity() ?: ConfigMarketingActionEntity(),
        buttonAction = this.buttonAction?.mapToEntity() ?: ConfigMarketingActionEntity()
    )
}
