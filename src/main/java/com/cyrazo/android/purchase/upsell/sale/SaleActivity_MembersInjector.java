/*
 * Fills the billingManager field of a SaleActivity from a stored provider. injectMembers asks the
 * provider for a BillingManager and passes it to the static injectBillingManager, which assigns
 * the field directly, so that field must stay reachable from this package.
 */
package com.cyrazo.android.purchase.upsell.sale;

import com.cyrazo.android.purchase.BillingManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SaleActivity_MembersInjector implements MembersInjector<SaleActivity> {
  private final Provider<BillingManager> billingManagerProvider;

  public SaleActivity_MembersInjector(Provider<BillingManager> billingManagerProvider) {
    this.billingManagerProvider = billingManagerProvider;
  }

  public static MembersInjector<SaleActivity> create(
      Provider<BillingManager> billingManagerProvider) {
    return new SaleActivity_MembersInjector(billingManagerProvider);
  }

  @Override
  public void injectMembers(SaleActivity instance) {
    // Queries the provider once per injection, and the provider's binding decides whether
    // instances are shared.
    injectBillingManager(instance, billingManagerProvider.get());
  }

  public static void injectBillingManager(SaleActivity instance, BillingManager billingManager) {
    instance.billingManager = billingManager;
  }
}
