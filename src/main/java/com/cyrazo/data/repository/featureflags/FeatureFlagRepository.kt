/*
 * Contract for setting up a feature flag client for one account, listing the flags it knows, and
 * reading flag values.
 */
package com.cyrazo.data.repository.featureflags

import com.cyrazo.data.model.featureflags.FeatureFlag

interface FeatureFlagRepository {

    fun setupSdkWithUserInfo(
        accountId: String,
        isGold: Boolean,
        accountCreationDate: String,
        accountPersonId: String,
    )

    fun getAllFeatureNames(): List<FeatureFlag<*>>

    /**
     * Hands the value to onFetch, possibly more than once as it changes.
     */
    fun <T : Any> fetchFeatureFlagValue(flag: FeatureFlag<*>, onFetch: (T) -> Unit)

    /**
     * Synchronous read; the caller picks T, which must match the flag's value type.
     */
    fun <T : Any> getFeatureFlagValue(flag: FeatureFlag<*>): T

}
