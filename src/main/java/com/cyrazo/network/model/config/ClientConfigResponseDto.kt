/*
 * Client configuration response that Gson fills from JSON. Feature sections are read from dotted
 * keys held in constants, so their property names differ from the JSON keys.
 */
package com.cyrazo.network.model.config

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so callers must handle any section missing from the response.
 */
data class ClientConfigResponseDto(
    val featureKeys: List<String>?,
    val features: List<String>?,
    @SerializedName(COZI_TODAY)
    val featureToday: ConfigFeatureTodayDto?,
    @SerializedName(FEATURE_ADVERTISING)
    val featureAdvertising: ConfigFeatureAdvertisingDto?,
    @SerializedName(FEATURE_GROWTH)
    val featureGrowth: ConfigFeatureGrowthDto?,
    @SerializedName(FEATURE_MARKETING)
    val featureMarketing: ConfigFeatureMarketingDto?,
    @SerializedName(FEATURE_MEALS)
    val featureMeals: ConfigFeatureMealsDto?,
    val app: ConfigAppDto?,
    val skin: ConfigSkinDto?
)
