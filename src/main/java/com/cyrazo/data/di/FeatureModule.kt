/*
 * Builds the feature flag repository from a DevCycle client builder set up with the application
 * context and the SDK key, together with the Firebase analytics wrapper. build() is not called
 * here, so the repository receives the builder itself. The provider is Singleton-scoped, so one
 * repository exists per component.
 */
package com.cyrazo.data.di

import android.content.Context
import com.cyrazo.analytics.libs.FirebaseAnalyticsApi
import com.cyrazo.data.repository.featureflags.FeatureFlagRepositoryImpl
import com.devcycle.sdk.android.api.DevCycleClient
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

/**
 * The feature flag repository, backed by the DevCycle client.
 */
@Module
class FeatureModule {
    /**
     * This is a class module, not an object, so Dagger needs an instance of it to call this member
     * provider.
     */
    @Provides
    @Singleton
    @JvmName("providesDevCycleImplementation\$data_release")
    internal fun providesDevCycleImplementation(
        @ApplicationContext context: Context,
        analytics: FirebaseAnalyticsApi,
    ): FeatureFlagRepositoryImpl = FeatureFlagRepositoryImpl(
        DevCycleClient.builder().withContext(context).withSDKKey(DEV_CYCLE_SDK_KEY),
        analytics,
    )

    companion object {
        private const val DEV_CYCLE_SDK_KEY = "YOUR_DEVCYCLE_SDK_KEY"
    }
}
