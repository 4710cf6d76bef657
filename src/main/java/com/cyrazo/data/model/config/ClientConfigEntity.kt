/*
 * Converts a network configuration response into a model with no null parts. mapToEntity swaps
 * each missing list for an empty list and each missing section for that section's default entity,
 * and hands present sections to their own mapToEntity. The SerializedName annotations bind the
 * dotted keys when Gson reads or writes the model. Callers then query the result through
 * featureEnabled.
 */
package com.cyrazo.data.model.config

import com.cyrazo.data.model.ClientConfiguration
import com.cyrazo.network.model.config.ClientConfigResponseDto
import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so an omitted section still gives a usable value and never null.
 */
data class ClientConfigEntity(
    val featureKeys: List<String> = emptyList(),
    val features: List<String> = emptyList(),
    @SerializedName("feature.CoziToday") val featureToday: ConfigFeatureTodayEntity = ConfigFeatureTodayEntity(),
    @SerializedName("feature.Advertising") val featureAdvertising: ConfigFeatureAdvertisingEntity = ConfigFeatureAdvertisingEntity(),
    @SerializedName("feature.Growth") val featureGrowth: ConfigFeatureGrowthEntity = ConfigFeatureGrowthEntity(),
    @SerializedName("feature.Marketing") val featureMarketing: ConfigFeatureMarketingEntity = ConfigFeatureMarketingEntity(),
    @SerializedName("feature.Meals") val featureMeals: ConfigFeatureMealsEntity = ConfigFeatureMealsEntity(),
    val app: ConfigAppEntity = ConfigAppEntity(),
    val skin: ConfigSkinEntity = ConfigSkinEntity()
) {
    /**
     * Checks only featureKeys, not features, comparing each entry exactly with
     * feature.featureString; an empty featureKeys list returns false for every feature.
     */
    fun featureEnabled(feature: ClientConfiguration.Feature): Boolean =
        featureKeys.any { it == feature.featureString }
}

fun ClientConfigResponseDto.mapToEntity() = ClientConfigEntity(
    featureKeys = featureKeys ?: emptyList(),
    features = features ?: emptyList(),
    featureToday = featureToday?.mapToEntity() ?: ConfigFeatureTodayEntity(),
    featureAdvertising = featureAdvertising?.mapToEntity() ?: ConfigFeatureAdvertisingEntity(),
    featureGrowth = featureGrowth?.mapToEntity() ?: ConfigFeatureGrowthEntity(),
    featureMarketing = featureMarketing?.mapToEntity() ?: ConfigFeatureMarketingEntity(),
    featureMeals = featureMeals?.mapToEntity() ?: ConfigFeatureMealsEntity(),
    app = app?.mapToEntity() ?: ConfigAppEntity(),
    skin = skin?.mapToEntity() ?: ConfigSkinEntity()
)
