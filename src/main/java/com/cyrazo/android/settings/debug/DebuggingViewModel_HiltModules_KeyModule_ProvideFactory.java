/*
 * Supplies the KeyModule value as a Factory. get() boxes the result of the static provide(), which
 * delegates to DebuggingViewModel_HiltModules.KeyModule.provide() and so always yields true.
 */
package com.cyrazo.android.settings.debug;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DebuggingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DebuggingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DebuggingViewModel_HiltModules.KeyModule.provide();
  }

  // The holder class creates the single shared factory lazily, on the first create() call.
  private static final class InstanceHolder {
    private static final DebuggingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DebuggingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
