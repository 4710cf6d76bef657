/*
 * Fills a ThemePickerActivity's fields. injectMembers first sets five slots through
 * CoziBaseActivity_MembersInjector's static methods, then sets the activity's own billingManager.
 * Each provider is read at injection time, so every injection takes whatever the providers return
 * at that moment. Two separate BillingManager providers are kept, one for the CoziBaseActivity
 * slot and one for this class's field, and they may or may not yield the same object.
 */
package com.cyrazo.android.purchase.theme;

import com.cyrazo.android.activity.CoziBaseActivity_MembersInjector;
import com.cyrazo.android.purchase.BillingManager;
import com.cyrazo.data.analytics.ChoresAnalytics;
import com.cyrazo.data.analytics.MealPlannerAnalytics;
import com.cyrazo.data.repository.config.ClientConfigRepository;
import com.cyrazo.data.repository.featureflags.FeatureFlagRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ThemePickerActivity_MembersInjector implements MembersInjector<ThemePickerActivity> {
  /**
   * Feeds the BillingManager slot handled by CoziBaseActivity_MembersInjector, not this class's
   * own field.
   */
  private final Provider<BillingManager> billingManagerProvider;

  private final Provider<FeatureFlagRepository> featureFlagRepositoryProvider;

  private final Provider<ClientConfigRepository> clientConfigRepositoryProvider;

  private final Provider<MealPlannerAnalytics> mealPlannerAnalyticsProvider;

  private final Provider<ChoresAnalytics> choresAnalyticsProvider;

  /**
   * Feeds ThemePickerActivity's own billingManager field through injectBillingManager below.
   */
  private final Provider<BillingManager> billingManagerProvider2;

  public ThemePickerActivity_MembersInjector(Provider<BillingManager> billingManagerProvider,
      Provider<FeatureFlagRepository> featureFlagRepositoryProvider,
      Provider<ClientConfigRepository> clientConfigRepositoryProvider,
      Provider<MealPlannerAnalytics> mealPlannerAnalyticsProvider,
      Provider<ChoresAnalytics> choresAnalyticsProvider,
      Provider<BillingManager> billingManagerProvider2) {
    this.billingManagerProvider = billingManagerProvider;
    this.featureFlagRepositoryProvider = featureFlagRepositoryProvider;
    this.clientConfigRepositoryProvider = clientConfigRepositoryProvider;
    this.mealPlannerAnalyticsProvider = mealPlannerAnalyticsProvider;
    this.choresAnalyticsProvider = choresAnalyticsProvider;
    this.billingManagerProvider2 = billingManagerProvider2;
  }

  /**
   * The parameter order must match the constructor's. The two BillingManager providers share a
   * type, so swapping them would still compile.
   */
  public static MembersInjector<ThemePickerActivity> create(
      Provider<BillingManager> billingManagerProvider,
      Provider<FeatureFlagRepository> featureFlagRepositoryProvider,
      Provider<ClientConfigRepository> clientConfigRepositoryProvider,
      Provider<MealPlannerAnalytics> mealPlannerAnalyticsProvider,
      Provider<ChoresAnalytics> choresAnalyticsProvider,
      Provider<BillingManager> billingManagerProvider2) {
    return new ThemePickerActivity_MembersInjector(billingManagerProvider, featureFlagRepositoryProvider, clientConfigRepositoryProvider, mealPlannerAnalyticsProvider, choresAnalyticsProvider, billingManagerProvider2);
  }

  @Override
  public void injectMembers(ThemePickerActivity instance) {
    // The five slots handled by CoziBaseActivity_MembersInjector are filled first, with one
    // provider call each.
    CoziBaseActivity_MembersInjector.injectBillingManager(instance, billingManagerProvider.get());
    CoziBaseActivity_MembersInjector.injectFeatureFlagRepository(instance, featureFlagRepositoryProvider.get());
    CoziBaseActivity_MembersInjector.injectClientConfigRepository(instance, clientConfigRepositoryProvider.get());
    CoziBaseActivity_MembersInjector.injectMealPlannerAnalytics(instance, mealPlannerAnalyticsProvider.get());
    CoziBaseActivity_MembersInjector.injectChoresAnalytics(instance, choresAnalyticsProvider.get());
    // Set last, from the second provider; this writes the field declared on ThemePickerActivity
    // itself.
    injectBillingManager(instance, billingManagerProvider2.get());
  }

  /**
   * Writes the field directly, so the field must be visible from this package. It can also be
   * called alone to set just this field.
   */
  public static void injectBillingManager(ThemePickerActivity instance,
      BillingManager billingManager) {
    instance.billingManager = billingManager;
  }
}
