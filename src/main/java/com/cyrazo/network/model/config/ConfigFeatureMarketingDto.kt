/*
 * Pairs two optional entries, a seasonal campaign and a gold sale, and either may be null.
 */
package com.cyrazo.network.model.config

data class ConfigFeatureMarketingDto(
        val seasonalCampaign: ConfigCampaignDto?,
        val goldSale: GoldSaleDto?
)
