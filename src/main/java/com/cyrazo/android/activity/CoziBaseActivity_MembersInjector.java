/*
 * Copies five dependencies from their providers onto the fields of a CoziBaseActivity. The
 * constructor, or the create factory, stores one Provider per dependency. injectMembers then calls
 * get on each provider in a fixed order and passes each value to a static setter that writes the
 * matching field directly. The static setters can also be called on their own to set a single
 * field. Each injectMembers call asks the providers again, so whether activities share instances
 * depends on how each provider is scoped.
 */
package com.cyrazo.android.activity;

import com.cyrazo.android.purchase.BillingManager;
import com.cyrazo.data.analytics.ChoresAnalytics;
import com.cyrazo.data.analytics.MealPlannerAnalytics;
import com.cyrazo.data.repository.config.ClientConfigRepository;
import com.cyrazo.data.repository.featureflags.FeatureFlagRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CoziBaseActivity_MembersInjector implements MembersInjector<CoziBaseActivity> {
  /**
   * One provider per injected field; they are only read when injectMembers runs, not at
   * construction.
   */
  private final Provider<BillingManager> billingManagerProvider;

  private final Provider<FeatureFlagRepository> featureFlagRepositoryProvider;

  private final Provider<ClientConfigRepository> clientConfigRepositoryProvider;

  private final Provider<MealPlannerAnalytics> mealPlannerAnalyticsProvider;

  private final Provider<ChoresAnalytics> choresAnalyticsProvider;

  /**
   * Stores the providers as given, with no null checks, so a null provider fails only later when
   * injectMembers calls get on it.
   */
  public CoziBaseActivity_MembersInjector(Provider<BillingManager> billingManagerProvider,
      Provider<FeatureFlagRepository> featureFlagRepositoryProvider,
      Provider<ClientConfigRepository> clientConfigRepositoryProvider,
      Provider<MealPlannerAnalytics> mealPlannerAnalyticsProvider,
      Provider<ChoresAnalytics> choresAnalyticsProvider) {
    this.billingManagerProvider = billingManagerProvider;
    this.featureFlagRepositoryProvider = featureFlagRepositoryProvider;
    this.clientConfigRepositoryProvider = clientConfigRepositoryProvider;
    this.mealPlannerAnalyticsProvider = mealPlannerAnalyticsProvider;
    this.choresAnalyticsProvider = choresAnalyticsProvider;
  }

  /**
   * Static factory that does exactly what the constructor does.
   */
  public static MembersInjector<CoziBaseActivity> create(
      Provider<BillingManager> billingManagerProvider,
      Provider<FeatureFlagRepository> featureFlagRepositoryProvider,
      Provider<ClientConfigRepository> clientConfigRepositoryProvider,
      Provider<MealPlannerAnalytics> mealPlannerAnalyticsProvider,
      Provider<ChoresAnalytics> choresAnalyticsProvider) {
    return new CoziBaseActivity_MembersInjector(billingManagerProvider, featureFlagRepositoryProvider, clientConfigRepositoryProvider, mealPlannerAnalyticsProvider, choresAnalyticsProvider);
  }

  @Override
  public void injectMembers(CoziBaseActivity instance) {
    injectBillingManager(instance, billingManagerProvider.get());
    injectFeatureFlagRepository(instance, featureFlagRepositoryProvider.get());
    injectClientConfigRepository(instance, clientConfigRepositoryProvider.get());
    injectMealPlannerAnalytics(instance, mealPlannerAnalyticsProvider.get());
    injectChoresAnalytics(instance, choresAnalyticsProvider.get());
  }

  /**
   * Each setter assigns the activity field directly, so those fields must be non-final and visible
   * from this package.
   */
  public static void injectBillingManager(CoziBaseActivity instance, BillingManager billingManager) {
    instance.billingManager = billingManager;
  }

  public static void injectFeatureFlagRepository(CoziBaseActivity instance,
      FeatureFlagRepository featureFlagRepository) {
    instance.featureFlagRepository = featureFlagRepository;
  }

  public static void injectClientConfigRepository(CoziBaseActivity instance,
      ClientConfigRepository clientConfigRepository) {
    instance.clientConfigRepository = clientConfigRepository;
  }

  public static void injectMealPlannerAnalytics(CoziBaseActivity instance,
      MealPlannerAnalytics mealPlannerAnalytics) {
    instance.mealPlannerAnalytics = mealPlannerAnalytics;
  }

  public static void injectChoresAnalytics(CoziBaseActivity instance,
      ChoresAnalytics choresAnalytics) {
    instance.choresAnalytics = choresAnalytics;
  }
}
