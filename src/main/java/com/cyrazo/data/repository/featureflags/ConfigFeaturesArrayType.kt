/*
 * Lists ways a features list can be typed; the repository assigns only None.
 */
package com.cyrazo.data.repository.featureflags

enum class ConfigFeaturesArrayType {
    None, Features, FeatureKeys
}
