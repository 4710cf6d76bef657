/*
 * Maps the advertising DTO to its entity, replacing each null DTO field with the entity's own
 * default.
 */
@file:JvmName("ConfigFeatureAdvertisingEntityKt")

package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigFeatureAdvertisingDto

/**
 * Nested objects are mapped only when present, and a default-constructed entity stands in
 * otherwise, so no field is null.
 */
fun ConfigFeatureAdvertisingDto.mapToEntity() : ConfigFeatureAdvertisingEntity =
    ConfigFeatureAdvertisingEntity(
        suppressAds = this.suppressAds ?: false,
        sponsor = this.sponsor?.mapToEntity() ?: ConfigSponsorEntity(),
        adXClicksPerUpsellDefault = this.adXClicksPerUpsellDefault ?: 0,
        keywords = this.keywords?.mapToEntity() ?: ConfigKeywordsEntity(),
        recommends = this.recommends?.mapToEntity() ?: ConfigRecommendListEntity()
    )
