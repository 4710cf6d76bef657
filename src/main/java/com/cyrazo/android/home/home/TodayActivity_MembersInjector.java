/*
 * Fills a TodayActivity's injected fields from six providers. Five of them are passed through the
 * base activity's setters, and homeAnalytics is written onto TodayActivity itself. Every provider
 * gets a fresh get call on each injectMembers call, so any sharing of instances depends on the
 * providers themselves.
 */
package com.cyrazo.android.home.home;

import com.cyrazo.android.activity.CoziBaseActivity_MembersInjector;
import com.cyrazo.android.purchase.BillingManager;
import com.cyrazo.data.analytics.ChoresAnalytics;
import com.cyrazo.data.analytics.HomeAnalytics;
import com.cyrazo.data.analytics.MealPlannerAnalytics;
import com.cyrazo.data.repository.config.ClientConfigRepository;
import com.cyrazo.data.repository.featureflags.FeatureFlagRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TodayActivity_MembersInjector implements MembersInjector<TodayActivity> {
  private final Provider<BillingManager> billingManagerProvider;

  private final Provider<FeatureFlagRepository> featureFlagRepositoryProvider;

  private final Provider<ClientConfigRepository> clientConfigRepositoryProvider;

  private final Provider<MealPlannerAnalytics> mealPlannerAnalyticsProvider;

  private final Provider<ChoresAnalytics> choresAnalyticsProvider;

  private final Provider<HomeAnalytics> homeAnalyticsProvider;

  public TodayActivity_MembersInjector(Provider<BillingManager> billingManagerProvider,
      Provider<FeatureFlagRepository> featureFlagRepositoryProvider,
      Provider<ClientConfigRepository> clientConfigRepositoryProvider,
      Provider<MealPlannerAnalytics> mealPlannerAnalyticsProvider,
      Provider<ChoresAnalytics> choresAnalyticsProvider,
      Provider<HomeAnalytics> homeAnalyticsProvider) {
    this.billingManagerProvider = billingManagerProvider;
    this.featureFlagRepositoryProvider = featureFlagRepositoryProvider;
    this.clientConfigRepositoryProvider = clientConfigRepositoryProvider;
    this.mealPlannerAnalyticsProvider = mealPlannerAnalyticsProvider;
    this.choresAnalyticsProvider = choresAnalyticsProvider;
    this.homeAnalyticsProvider = homeAnalyticsProvider;
  }

  /**
   * Only stores the six providers; none of them is read until injectMembers runs.
   */
  public static MembersInjector<TodayActivity> create(
      Provider<BillingManager> billingManagerProvider,
      Provider<FeatureFlagRepository> featureFlagRepositoryProvider,
      Provider<ClientConfigRepository> clientConfigRepositoryProvider,
      Provider<MealPlannerAnalytics> mealPlannerAnalyticsProvider,
      Provider<ChoresAnalytics> choresAnalyticsProvider,
      Provider<HomeAnalytics> homeAnalyticsProvider) {
    return new TodayActivity_MembersInjector(billingManagerProvider, featureFlagRepositoryProvider, clientConfigRepositoryProvider, mealPlannerAnalyticsProvider, choresAnalyticsProvider, homeAnalyticsProvider);
  }

  @Override
  public void injectMembers(TodayActivity instance) {
    // Base activity fields are set first, then the TodayActivity field.
    CoziBaseActivity_MembersInjector.injectBillingManager(instance, billingManagerProvider.get());
    CoziBaseActivity_MembersInjector.injectFeatureFlagRepository(instance, featureFlagRepositoryProvider.get());
    CoziBaseActivity_MembersInjector.injectClientConfigRepository(instance, clientConfigRepositoryProvider.get());
    CoziBaseActivity_MembersInjector.injectMealPlannerAnalytics(instance, mealPlannerAnalyticsProvider.get());
    CoziBaseActivity_MembersInjector.injectChoresAnalytics(instance, choresAnalyticsProvider.get());
    injectHomeAnalytics(instance, homeAnalyticsProvider.get());
  }

  /**
   * Writes the field directly, so homeAnalytics must stay visible to this package.
   */
  public static void injectHomeAnalytics(TodayActivity instance, HomeAnalytics homeAnalytics) {
    instance.homeAnalytics = homeAnalytics;
  }
}
