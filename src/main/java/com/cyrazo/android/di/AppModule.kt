/*
 * Provides the billing manager and network manager to Dagger, each built from the application
 * Context. The billing manager also gets UpsellAnalytics from the graph.
 */
package com.cyrazo.android.di

import android.content.Context
import com.cyrazo.android.purchase.BillingManager
import com.cyrazo.android.service.network.NetworkManager
import com.cyrazo.android.service.network.NetworkManagerImpl
import com.cyrazo.data.analytics.UpsellAnalytics
import dagger.Module
import dagger.Provides
import dagger.Reusable
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
class AppModule {

    /**
     * Singleton scope means every injection point in the component shares one BillingManager
     * instance.
     */
    @Singleton
    @Provides
    @JvmName("provideBillingManager\$app_googleplayRelease")
    internal fun provideBillingManager(
        @ApplicationContext context: Context,
        upsellAnalytics: UpsellAnalytics
    ): BillingManager {
        return BillingManager(context, upsellAnalytics)
    }

    @Provides
    @Reusable
    @JvmName("providesNetworkManager\$app_googleplayRelease")
    internal fun providesNetworkManager(
        @ApplicationContext context: Context
    ): NetworkManager {
        return NetworkManagerImpl(context)
    }
}
