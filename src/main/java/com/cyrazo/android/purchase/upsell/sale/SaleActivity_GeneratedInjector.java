/*
 * Declares the hook that sets the dependency fields of a SaleActivity.
 */
package com.cyrazo.android.purchase.upsell.sale;

public interface SaleActivity_GeneratedInjector {
  void injectSaleActivity(SaleActivity saleActivity);
}
