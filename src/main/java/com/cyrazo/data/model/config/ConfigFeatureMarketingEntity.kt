/*
 * Marketing settings: seasonal campaign and gold sale, both default-constructed when omitted.
 */
package com.cyrazo.data.model.config

data class ConfigFeatureMarketingEntity(
    val seasonalCampaign: ConfigCampaignEntity = ConfigCampaignEntity(),
    val goldSale: ConfigGoldSaleEntity = ConfigGoldSaleEntity()
)
