/*
 * Fills an UpsellActivity's billingManager and analytics fields from two providers. injectMembers
 * reads each provider once per call and routes the values through the static setters, which can
 * also be used one at a time.
 */
package com.cyrazo.android.purchase.upsell.regular;

import com.cyrazo.android.purchase.BillingManager;
import com.cyrazo.data.analytics.UpsellAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpsellActivity_MembersInjector implements MembersInjector<UpsellActivity> {
  private final Provider<BillingManager> billingManagerProvider;

  private final Provider<UpsellAnalytics> analyticsProvider;

  public UpsellActivity_MembersInjector(Provider<BillingManager> billingManagerProvider,
      Provider<UpsellAnalytics> analyticsProvider) {
    this.billingManagerProvider = billingManagerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<UpsellActivity> create(Provider<BillingManager> billingManagerProvider,
      Provider<UpsellAnalytics> analyticsProvider) {
    return new UpsellActivity_MembersInjector(billingManagerProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(UpsellActivity instance) {
    // The billing manager is assigned before analytics. Each get happens here, so the providers
    // are not consulted until injection.
    injectBillingManager(instance, billingManagerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectBillingManager(UpsellActivity instance, BillingManager billingManager) {
    instance.billingManager = billingManager;
  }

  /**
   * Direct assignment, so the analytics field must be visible within this package.
   */
  public static void injectAnalytics(UpsellActivity instance, UpsellAnalytics analytics) {
    instance.analytics = analytics;
  }
}
