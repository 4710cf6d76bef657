/*
 * Text and link fields for a gold sale offer, each defaulting to empty.
 */
package com.cyrazo.data.model.config

data class ConfigGoldSaleEntity(
    val offerCode: String = "",
    val offerCodeUrl: String = "",
    val headerText: String = "",
    val subHeaderText: String = "",
    val footerText: String = "",
    val buttonPriceText: String = "",
)
