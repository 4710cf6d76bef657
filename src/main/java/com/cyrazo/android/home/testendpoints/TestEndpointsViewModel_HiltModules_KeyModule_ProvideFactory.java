/*
 * Dagger factory for KeyModule's boolean entry, delegating to KeyModule.provide. One shared
 * instance is created lazily by the holder class the first time create is called.
 */
package com.cyrazo.android.home.testendpoints;

import dagger.internal.Factory;

public final class TestEndpointsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TestEndpointsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TestEndpointsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder only on first access, so INSTANCE is built once, without
   * explicit locking.
   */
  private static final class InstanceHolder {
    private static final TestEndpointsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TestEndpointsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
