/*
 * Declares each feature flag as a singleton that carries a typed default value and optional keys
 * for looking it up in two separate configuration sources. The class is sealed, so the set of
 * flags is fixed at compile time.
 */
package com.cyrazo.data.model.featureflags

import com.cyrazo.data.repository.featureflags.ConfigFeaturesArrayType

/**
 * The two name fields default to null, meaning the flag has no key in that source. coziServiceType
 * is a var on shared singletons, so any change to it is seen everywhere the flag is used.
 */
sealed class FeatureFlag<out T : Any>(
    val defaultValue: T,
    val nameInFeatureFlagService: String? = null,
    val nameInCoziService: String? = null,
    var coziServiceType: ConfigFeaturesArrayType = ConfigFeaturesArrayType.None,
    val stillInDevelopment: Boolean = true,
) {
    data object MobileDebug : FeatureFlag<Boolean>(
        defaultValue = false,
        nameInFeatureFlagService = "mobile-debug",
        stillInDevelopment = false,
    )

    data object MealPlanner : FeatureFlag<Boolean>(
        defaultValue = false,
        nameInFeatureFlagService = "meal-planner",
        stillInDevelopment = false,
    )

    data object WelcomeToCozi : FeatureFlag<Boolean>(
        defaultValue = false,
        nameInFeatureFlagService = "hello-world",
        stillInDevelopment = false,
    )

    /**
     * This is the only shown flag that is keyed in the second source and uses FeatureKeys. It is
     * on by default.
     */
    data object ChoresFeature : FeatureFlag<Boolean>(
        defaultValue = true,
        nameInCoziService = "Chores",
        coziServiceType = ConfigFeaturesArrayType.FeatureKeys,
        stillInDevelopment = false,
    )

    /**
     * This flag has no lookup names and keeps stillInDevelopment at true.
     */
    data object Default : FeatureFlag<Boolean>(defaultValue = false)
}
