/*
 * Dagger factory that builds a new UpsellViewModel on each get(). It takes a BillingManager and a
 * ProductsRepository from their providers at that moment.
 */
package com.cyrazo.android.upsell;

import com.cyrazo.android.purchase.BillingManager;
import com.cyrazo.data.repository.products.ProductsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpsellViewModel_Factory implements Factory<UpsellViewModel> {
  private final Provider<BillingManager> billingManagerProvider;

  private final Provider<ProductsRepository> productsRepositoryProvider;

  /**
   * The providers are stored unresolved, so neither dependency is created until get() runs.
   */
  public UpsellViewModel_Factory(Provider<BillingManager> billingManagerProvider,
      Provider<ProductsRepository> productsRepositoryProvider) {
    this.billingManagerProvider = billingManagerProvider;
    this.productsRepositoryProvider = productsRepositoryProvider;
  }

  @Override
  public UpsellViewModel get() {
    // The billing manager provider is called first. Each provider returns a shared or a new object
    // depending on how that binding is scoped.
    return newInstance(billingManagerProvider.get(), productsRepositoryProvider.get());
  }

  public static UpsellViewModel_Factory create(Provider<BillingManager> billingManagerProvider,
      Provider<ProductsRepository> productsRepositoryProvider) {
    return new UpsellViewModel_Factory(billingManagerProvider, productsRepositoryProvider);
  }

  /**
   * Constructs the view model from ready objects without any providers.
   */
  public static UpsellViewModel newInstance(BillingManager billingManager,
      ProductsRepository productsRepository) {
    return new UpsellViewModel(billingManager, productsRepository);
  }
}
