/*
 * Supplies a BillingManager by calling AppModule's provideBillingManager$app_googleplayRelease
 * with a Context and an UpsellAnalytics taken from two providers. The module and both providers
 * are stored at construction and nothing is built until then. Each get() call resolves both
 * dependencies again and passes them through the static helper, which can also be called directly
 * with values already in hand.
 */
package com.cyrazo.android.di;

import android.content.Context;

import com.cyrazo.android.purchase.BillingManager;
import com.cyrazo.data.analytics.UpsellAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvideBillingManager$app_googleplayReleaseFactory implements Factory<BillingManager> {
  // The provide method belongs to the module instance rather than being static, so the module must
  // be passed in.
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<UpsellAnalytics> upsellAnalyticsProvider;

  public AppModule_ProvideBillingManager$app_googleplayReleaseFactory(AppModule module,
      Provider<Context> contextProvider, Provider<UpsellAnalytics> upsellAnalyticsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.upsellAnalyticsProvider = upsellAnalyticsProvider;
  }

  @Override
  public BillingManager get() {
    return provideBillingManager$app_googleplayRelease(module, contextProvider.get(), upsellAnalyticsProvider.get());
  }

  public static AppModule_ProvideBillingManager$app_googleplayReleaseFactory create(
      AppModule module, Provider<Context> contextProvider,
      Provider<UpsellAnalytics> upsellAnalyticsProvider) {
    return new AppModule_ProvideBillingManager$app_googleplayReleaseFactory(module, contextProvider, upsellAnalyticsProvider);
  }

  public static BillingManager provideBillingManager$app_googleplayRelease(AppModule instance,
      Context context, UpsellAnalytics upsellAnalytics) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null BillingManager never reaches a caller.
    return Preconditions.checkNotNullFromProvides(instance.provideBillingManager$app_googleplayRelease(context, upsellAnalytics));
  }
}
