/*
 * Answers whether a given client-configuration feature may be used.
 */
package com.cyrazo.android.data

import com.cyrazo.data.model.ClientConfiguration

interface IClientConfigurationProvider {
    fun canAccessFeature(feature: ClientConfiguration.Feature): Boolean
}
