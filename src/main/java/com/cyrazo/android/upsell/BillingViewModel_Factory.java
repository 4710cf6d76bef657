/*
 * Dagger factory that builds a new BillingViewModel on each get(). It takes a BillingManager and a
 * ProductsRepository from their providers at that moment.
 */
package com.cyrazo.android.upsell;

import com.cyrazo.android.purchase.BillingManager;
import com.cyrazo.data.repository.products.ProductsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BillingViewModel_Factory implements Factory<BillingViewModel> {
  private final Provider<BillingManager> billingManagerProvider;

  private final Provider<ProductsRepository> productsRepositoryProvider;

  /**
   * The providers are stored unresolved, so neither dependency is created until get() runs.
   */
  public BillingViewModel_Factory(Provider<BillingManager> billingManagerProvider,
      Provider<ProductsRepository> productsRepositoryProvider) {
    this.billingManagerProvider = billingManagerProvider;
    this.productsRepositoryProvider = productsRepositoryProvider;
  }

  @Override
  public BillingViewModel get() {
    // The billing manager provider is called first. Each provider returns a shared or a new object
    // depending on how that binding is scoped.
    return newInstance(billingManagerProvider.get(), productsRepositoryProvider.get());
  }

  public static BillingViewModel_Factory create(
      Provider<BillingManager> billingManagerProvider,
      Provider<ProductsRepository> productsRepositoryProvider) {
    return new BillingViewModel_Factory(billingManagerProvider, productsRepositoryProvider);
  }

  /**
   * Constructs the view model from ready objects without any providers.
   */
  public static BillingViewModel newInstance(BillingManager billingManager,
      ProductsRepository productsRepository) {
    return new BillingViewModel(billingManager, productsRepository);
  }
}
