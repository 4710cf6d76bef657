package com.cyrazo.android.util

import com.cyrazo.data.model.ClientConfiguration

/**
 * The feature whose server string this is (as put into intents by [ClientConfiguration.Feature.getFeatureString]);
 * an unknown or empty string gives [ClientConfiguration.Feature.Generic].
 */
fun String.mapToClientConfigFeature(): ClientConfiguration.Feature =
    ClientConfiguration.Feature.values().firstOrNull { it.featureString == this }
        ?: ClientConfiguration.Feature.Generic
