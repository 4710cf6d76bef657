/*
 * Builds SaleViewModel objects for the dependency graph. The instance get() takes one
 * BillingManager and one ProductsRepository from the stored providers and passes them to the
 * static newInstance, which just calls the constructor. create() only wraps the two providers in a
 * new factory.
 */
package com.cyrazo.android.purchase.upsell.sale;

import com.cyrazo.android.purchase.BillingManager;
import com.cyrazo.data.repository.products.ProductsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SaleViewModel_Factory implements Factory<SaleViewModel> {
  private final Provider<BillingManager> billingManagerProvider;

  private final Provider<ProductsRepository> productsRepositoryProvider;

  public SaleViewModel_Factory(Provider<BillingManager> billingManagerProvider,
      Provider<ProductsRepository> productsRepositoryProvider) {
    this.billingManagerProvider = billingManagerProvider;
    this.productsRepositoryProvider = productsRepositoryProvider;
  }

  @Override
  public SaleViewModel get() {
    // The providers are queried on every call, and newInstance always constructs, so each get()
    // returns a new view model.
    return newInstance(billingManagerProvider.get(), productsRepositoryProvider.get());
  }

  public static SaleViewModel_Factory create(Provider<BillingManager> billingManagerProvider,
      Provider<ProductsRepository> productsRepositoryProvider) {
    return new SaleViewModel_Factory(billingManagerProvider, productsRepositoryProvider);
  }

  public static SaleViewModel newInstance(BillingManager billingManager,
      ProductsRepository productsRepository) {
    return new SaleViewModel(billingManager, productsRepository);
  }
}
