/*
 * Wires analytics into Dagger. The companion supplies a single app-wide Firebase analytics
 * instance. The binding sends requests for the analytics interface to the Firebase-backed class,
 * which gets that same instance injected.
 */
package com.cyrazo.analytics.di

import com.cyrazo.analytics.libs.CoziFirebaseAnalytics
import com.cyrazo.analytics.libs.FirebaseAnalyticsApi
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import dagger.Binds
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * Provides the Firebase analytics instance and binds the analytics implementation.
 */
@Module
abstract class AnalyticsModule {

    companion object {
        @Provides
        @Singleton
        @JvmName("providesFirebaseAnalytics\$analytics_release")
        internal fun providesFirebaseAnalytics(): FirebaseAnalytics {
            // Returns the default FirebaseAnalytics from the Firebase extension property.
            return Firebase.analytics
        }
    }

    /**
     * Reuses the provider's Kotlin name, but Dagger matches on the bound type, not on the name.
     */
    @Binds
    internal abstract fun providesFirebaseAnalytics(analyticsImpl: FirebaseAnalyticsApi): CoziFirebaseAnalytics
}
