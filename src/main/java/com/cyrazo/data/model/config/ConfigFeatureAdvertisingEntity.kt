/*
 * Holds advertising settings with a default for every field: ads not suppressed,
 * adXClicksPerUpsellDefault zero, nested entities default-constructed.
 */
package com.cyrazo.data.model.config

data class ConfigFeatureAdvertisingEntity (
    val suppressAds: Boolean = false,
    val sponsor: ConfigSponsorEntity = ConfigSponsorEntity(),
    val adXClicksPerUpsellDefault: Int = 0,
    val keywords: ConfigKeywordsEntity = ConfigKeywordsEntity(),
    val recommends: ConfigRecommendListEntity = ConfigRecommendListEntity()
)
