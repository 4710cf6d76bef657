/*
 * Builds BillingViewModel objects for Dagger from two providers, one for a BillingManager and one
 * for a ProductsRepository. get reads both providers on each call and passes the results to
 * newInstance, which calls the view model's constructor.
 */
package com.cyrazo.android.purchase.shared;

import com.cyrazo.android.purchase.BillingManager;
import com.cyrazo.data.repository.products.ProductsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BillingViewModel_Factory implements Factory<BillingViewModel> {
  private final Provider<BillingManager> billingManagerProvider;

  private final Provider<ProductsRepository> productsRepositoryProvider;

  public BillingViewModel_Factory(Provider<BillingManager> billingManagerProvider,
      Provider<ProductsRepository> productsRepositoryProvider) {
    this.billingManagerProvider = billingManagerProvider;
    this.productsRepositoryProvider = productsRepositoryProvider;
  }

  @Override
  public BillingViewModel get() {
    // Java evaluates arguments left to right, so the billing manager is obtained before the
    // repository.
    return newInstance(billingManagerProvider.get(), productsRepositoryProvider.get());
  }

  public static BillingViewModel_Factory create(Provider<BillingManager> billingManagerProvider,
      Provider<ProductsRepository> productsRepositoryProvider) {
    return new BillingViewModel_Factory(billingManagerProvider, productsRepositoryProvider);
  }

  /**
   * The argument order matches the constructor: billing manager first, repository second.
   */
  public static BillingViewModel newInstance(BillingManager billingManager,
      ProductsRepository productsRepository) {
    return new BillingViewModel(billingManager, productsRepository);
  }
}
