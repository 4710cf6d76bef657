/*
 * Maps a gold sale DTO to its entity field by field; each null becomes an empty string, so entity
 * text is never null.
 */
package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.GoldSaleDto

fun GoldSaleDto.mapToEntity() =
    ConfigGoldSaleEntity(
        offerCode = offerCode ?: "",
        offerCodeUrl = offerCodeUrl ?: "",
        headerText = headerText ?: "",
        subHeaderText = subHeaderText ?: "",
        footerText = footerText ?: "",
        buttonPriceText = buttonPriceText ?: ""
    )
