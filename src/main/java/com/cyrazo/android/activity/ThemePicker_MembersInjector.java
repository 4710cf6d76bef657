/*
 * Supplies ThemePicker's BillingManager dependencies, two in all.
 */
package com.cyrazo.android.activity;

import com.cyrazo.android.purchase.BillingManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills both BillingManager fields of a ThemePicker from two separate providers. create and the
 * constructor only store the providers. injectMembers then sets the field declared by the base
 * activity and the field declared in ThemePicker, in that order. Each call to get on a provider
 * may yield a different instance, so the two fields need not refer to the same manager.
 */
public final class ThemePicker_MembersInjector implements MembersInjector<ThemePicker> {
  private final Provider<BillingManager> baseBillingManagerProvider;

  private final Provider<BillingManager> billingManagerProvider;

  public ThemePicker_MembersInjector(Provider<BillingManager> baseBillingManagerProvider,
      Provider<BillingManager> billingManagerProvider) {
    this.baseBillingManagerProvider = baseBillingManagerProvider;
    this.billingManagerProvider = billingManagerProvider;
  }

  public static MembersInjector<ThemePicker> create(
      Provider<BillingManager> baseBillingManagerProvider,
      Provider<BillingManager> billingManagerProvider) {
    return new ThemePicker_MembersInjector(baseBillingManagerProvider, billingManagerProvider);
  }

  @Override
  public void injectMembers(ThemePicker instance) {
    CoziBaseActivity_MembersInjector.injectBillingManager(instance, baseBillingManagerProvider.get());
    injectBillingManager(instance, billingManagerProvider.get());
  }

  /**
   * Assigns the package-visible field directly, which is why the field in ThemePicker cannot be
   * private.
   */
  public static void injectBillingManager(ThemePicker instance, BillingManager billingManager) {
    instance.billingManager = billingManager;
  }
}
