/*
 * Dagger members injector that fills DualUpsell's billingManager field. create wraps a provider,
 * and injectMembers takes a BillingManager from that provider on each call and hands it to the
 * static injectBillingManager, which assigns the field.
 */
package com.cyrazo.android.activity;

import com.cyrazo.android.purchase.BillingManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DualUpsell_MembersInjector implements MembersInjector<DualUpsell> {
  private final Provider<BillingManager> billingManagerProvider;

  public DualUpsell_MembersInjector(Provider<BillingManager> billingManagerProvider) {
    this.billingManagerProvider = billingManagerProvider;
  }

  public static MembersInjector<DualUpsell> create(
      Provider<BillingManager> billingManagerProvider) {
    return new DualUpsell_MembersInjector(billingManagerProvider);
  }

  @Override
  public void injectMembers(DualUpsell instance) {
    // Calls get() afresh on every injection, so whether instances are shared depends on how the
    // provider is scoped.
    injectBillingManager(instance, billingManagerProvider.get());
  }

  @InjectedFieldSignature("com.cyrazo.android.activity.DualUpsell.billingManager")
  public static void injectBillingManager(DualUpsell instance, BillingManager billingManager) {
    // Writes the field directly, so billingManager must stay non-private and visible to this
    // package.
    instance.billingManager = billingManager;
  }
}
