/*
 * Maps the marketing DTO to its entity, and a null campaign or gold sale becomes a
 * default-constructed entity, so neither field is null.
 */
@file:JvmName("ConfigFeatureMarketingEntityKt")

package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigFeatureMarketingDto

fun ConfigFeatureMarketingDto.mapToEntity() : ConfigFeatureMarketingEntity =
    ConfigFeatureMarketingEntity(
        seasonalCampaign = this.seasonalCampaign?.mapToEntity() ?: ConfigCampaignEntity(),
        goldSale = this.goldSale?.mapToEntity() ?: ConfigGoldSaleEntity()
    )
