/*
 * Maps repository and data-source interfaces to their implementations with @Binds, and builds the
 * analytics helpers in the companion with @Provides. Each analytics provider takes the same
 * SegmentAnalytics binding as its only input, and that binding is Singleton-scoped, so every
 * helper wraps one shared instance per component. Singleton bindings keep exactly one instance,
 * while Reusable ones may be cached or created again.
 */
package com.cyrazo.data.di

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.cyrazo.data.analytics.ChoresAnalytics
import com.cyrazo.data.analytics.ChoresAnalyticsImpl
import com.cyrazo.data.analytics.HomeAnalytics
import com.cyrazo.data.analytics.HomeAnalyticsImpl
import com.cyrazo.data.analytics.MealPlannerAnalytics
import com.cyrazo.data.analytics.MealPlannerAnalyticsImpl
import com.cyrazo.data.analytics.OnboardingAnalytics
import com.cyrazo.data.analytics.OnboardingAnalyticsImpl
import com.cyrazo.data.analytics.SegmentAnalytics
import com.cyrazo.data.analytics.SegmentAnalyticsImpl
import com.cyrazo.data.analytics.UpsellAnalytics
import com.cyrazo.data.repository.SqliteUtils
import com.cyrazo.data.repository.auth.AuthRepository
import com.cyrazo.data.repository.auth.AuthRepositoryImpl
import com.cyrazo.data.repository.chores.ChoresRepository
import com.cyrazo.data.repository.chores.ChoresRepositoryImpl
import com.cyrazo.data.repository.chores.local.ChoresLocalDataSource
import com.cyrazo.data.repository.chores.local.ChoresLocalDataSourceImpl
import com.cyrazo.data.repository.mealplanner.MealPlannerRepository
import com.cyrazo.data.repository.mealplanner.MealPlannerRepositoryImpl
import com.cyrazo.data.repository.products.ProductsRepository
import com.cyrazo.data.repository.products.ProductsRepositoryImpl
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.Reusable
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

/**
 * Binds the repositories that have no module of their own, and provides the analytics helpers,
 * all of which report through the one SegmentAnalytics.
 */
@Module
abstract class DataModule {

    @Binds
    @Singleton
    internal abstract fun bindsAuthRepository(authRepositoryImpl: AuthRepositoryImpl): AuthRepository

    /**
     * Reusable lets Dagger cache the chores repository without promising a single instance, unlike
     * the Singleton bindings around it.
     */
    @Binds
    @Reusable
    internal abstract fun bindsChoresRepository(choresRepositoryImpl: ChoresRepositoryImpl): ChoresRepository

    @Binds
    @Singleton
    internal abstract fun bindsChoresLocalDataSource(
        choresLocalDataSourceImpl: ChoresLocalDataSourceImpl,
    ): ChoresLocalDataSource

    @Binds
    @Singleton
    internal abstract fun bindsMealPlanningRepository(
        mealPlannerRepositoryImpl: MealPlannerRepositoryImpl,
    ): MealPlannerRepository

    @Binds
    @Singleton
    internal abstract fun bindsProductsRepository(productsRepositoryImpl: ProductsRepositoryImpl): ProductsRepository

    /**
     * The factory classes reach these providers through DataModule.Companion.
     */
    companion object {
        /**
         * JvmName pins the JVM name to the mangled form Kotlin gives internal members, and the
         * factory class calls it by that exact name, so both must change together.
         * SegmentAnalyticsImpl comes from getInstance with the application context rather than
         * from a constructor.
         */
        @Provides
        @Singleton
        @JvmName("providesSegmentAnalytics\$data_release")
        internal fun providesSegmentAnalytics(@ApplicationContext context: Context): SegmentAnalytics =
            SegmentAnalyticsImpl.getInstance(context)

        /**
         * Reusable, so the HomeAnalytics wrapper may be rebuilt, but it always wraps the one
         * SegmentAnalytics.
         */
        @Provides
        @Reusable
        @JvmName("providesHomeAnalytics\$data_release")
        internal fun providesHomeAnalytics(segmentAnalytics: SegmentAnalytics): HomeAnalytics =
            HomeAnalyticsImpl(segmentAnalytics)

        /**
         * UpsellAnalytics is constructed as a concrete class and, unlike the other helpers, is
         * Singleton-scoped.
         */
        @Provides
        @Singleton
        @JvmName("providesUpsellAnalytics\$data_release")
        internal fun providesUpsellAnalytics(segmentAnalytics: SegmentAnalytics): UpsellAnalytics =
            UpsellAnalytics(segmentAnalytics)

        /**
         * Public providers need no JvmName because Kotlin does not mangle public names.
         */
        @Provides
        @Reusable
        fun providesChoresAnalytics(segmentAnalytics: SegmentAnalytics): ChoresAnalytics =
            ChoresAnalyticsImpl(segmentAnalytics)

        @Provides
        @Reusable
        fun providesMealPlannerAnalytics(segmentAnalytics: SegmentAnalytics): MealPlannerAnalytics =
            MealPlannerAnalyticsImpl(segmentAnalytics)

        @Provides
        @Reusable
        fun providesOnboardingAnalytics(segmentAnalytics: SegmentAnalytics): OnboardingAnalytics =
            OnboardingAnalyticsImpl(segmentAnalytics)

        /**
         * The open helper is taken from the graph; this provider only wraps it.
         */
        @Provides
        @Singleton
        fun providesSqliteUtils(helper: SupportSQLiteOpenHelper): SqliteUtils = SqliteUtils(helper)
    }
}
