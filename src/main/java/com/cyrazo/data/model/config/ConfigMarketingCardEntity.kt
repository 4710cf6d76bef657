/*
 * Holds one marketing card's strings, slot, images, links, icon keys, start and end datetimes and
 * id, with every field defaulting to empty so it can be built from partial input.
 */
package com.cyrazo.data.model.config

data class ConfigMarketingCardEntity(
    val strings: ConfigMarketingCardStringsEntity = ConfigMarketingCardStringsEntity(),
    val cardSlot: String = "",
    val images: ConfigMarketingCardImagesEntity = ConfigMarketingCardImagesEntity(),
    val links: ConfigMarketingCardLinksEntity = ConfigMarketingCardLinksEntity(),
    val cardIconKey: String = "",
    val buttonIconKey: String = "",
    val startNaiveDatetime: String = "",
    val endNaiveDatetime: String = "",
    val cardId: String = ""
)
