/*
 * Converts a network card DTO into the non-null card entity, mapping nested parts through their
 * own mapToEntity and turning each null into an empty default.
 */
@file:JvmName("ConfigMarketingCardEntityKt")

package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigMarketingCardDto

fun ConfigMarketingCardDto.mapToEntity():ConfigMarketingCardEntity {
    // A null nested DTO yields its default entity; for example, missing links give two default
    // actions.
    return ConfigMarketingCardEntity(
        strings = this.strings?.mapToEntity() ?: ConfigMarketingCardStringsEntity(),
        cardSlot = this.cardSlot ?: "",
        images = this.images?.mapToEntity() ?: ConfigMarketingCardImagesEntity(),
        links = this.links?.mapToEntity() ?: ConfigMarketingCardLinksEntity(),
        cardIconKey = this.cardIconKey ?: "",
        buttonIconKey = this.buttonIconKey ?: "",
        startNaiveDatetime = this.startNaiveDatetime ?: "",
        endNaiveDatetime = this.endNaiveDatetime ?: "",
        cardId = this.cardId ?: ""
    )
}
