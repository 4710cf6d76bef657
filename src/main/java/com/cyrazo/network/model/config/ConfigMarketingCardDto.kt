/*
 * Describes one card through string ids and keys plus three nested DTOs; every field is nullable.
 */
package com.cyrazo.network.model.config

/**
 * The start and end datetimes stay raw strings here, with no parsing.
 */
data class ConfigMarketingCardDto(
    val strings: ConfigMarketingCardStringsDto?,
    val cardSlot: String?,
    val mixpanelId: String?,
    val images: ConfigMarketingCardImagesDto?,
    val links: ConfigMarketingCardLinksDto?,
    val cardIconKey: String?,
    val buttonIconKey: String?,
    val startNaiveDatetime: String?,
    val endNaiveDatetime: String?,
    val cardId: String?
)
