/*
 * Wraps KeyModule's boolean as a Dagger Factory. get() boxes the value returned by the static
 * provide(), which simply delegates to LoadingViewModel_HiltModules.KeyModule.provide().
 */
package com.cyrazo.android.main.launcher;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LoadingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LoadingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LoadingViewModel_HiltModules.KeyModule.provide();
  }

  // This holder delays creating the one shared factory until create() is first called. The JVM
  // initializes the holder only once, even when create() is called concurrently.
  private static final class InstanceHolder {
    private static final LoadingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LoadingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
