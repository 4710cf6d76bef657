/*
 * Supplies the constant true that KeyModule contributes for MainActivityV2ViewModel. No state is
 * held, so create() returns one shared instance, built the first time InstanceHolder is loaded.
 * get() boxes the value returned by provide().
 */
package com.cyrazo.android.home;

import dagger.internal.Factory;

@SuppressWarnings("unchecked")
public final class MainActivityV2ViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MainActivityV2ViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MainActivityV2ViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final MainActivityV2ViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MainActivityV2ViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
