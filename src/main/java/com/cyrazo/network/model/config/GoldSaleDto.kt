/*
 * Holds six nullable string fields, so consumers must handle any being null.
 */
package com.cyrazo.network.model.config

data class GoldSaleDto(
    val offerCode: String?,
    val offerCodeUrl: String?,
    val headerText: String?,
    val subHeaderText: String?,
    val footerText: String?,
    val buttonPriceText: String?
)
