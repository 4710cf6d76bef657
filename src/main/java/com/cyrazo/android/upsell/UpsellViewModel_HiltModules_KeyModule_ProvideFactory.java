/*
 * Single shared Dagger factory for the true flag that marks UpsellViewModel. Each call delegates
 * to KeyModule.provide.
 */
package com.cyrazo.android.upsell;

import dagger.internal.Factory;

public final class UpsellViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UpsellViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UpsellViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder creates the shared instance on first use of create(), and class initialization
   * makes that creation thread-safe.
   */
  private static final class InstanceHolder {
    private static final UpsellViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UpsellViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
