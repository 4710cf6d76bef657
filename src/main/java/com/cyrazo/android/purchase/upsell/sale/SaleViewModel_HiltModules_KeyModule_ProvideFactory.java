/*
 * Supplies the KeyModule value as a Factory. get() boxes the result of the static provide(), which
 * delegates to SaleViewModel_HiltModules.KeyModule.provide() and so always yields true.
 */
package com.cyrazo.android.purchase.upsell.sale;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SaleViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SaleViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SaleViewModel_HiltModules.KeyModule.provide();
  }

  // The holder class creates the single shared factory lazily, on the first create() call.
  private static final class InstanceHolder {
    private static final SaleViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SaleViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
