/*
 * Supplies KeyModule's constant true as a Factory<Boolean>. get() and the static provide() both
 * return KeyModule.provide(), and create() always hands back the one shared instance.
 */
package com.cyrazo.android.home.lists.chore;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ChoresViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  @SuppressWarnings("KotlinInternal")
  public Boolean get() {
    return provide();
  }

  @SuppressWarnings("KotlinInternal")
  public static ChoresViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  @SuppressWarnings("KotlinInternal")
  public static boolean provide() {
    return ChoresViewModel_HiltModules.KeyModule.provide();
  }

  // The shared instance is built only when create() first reads INSTANCE. JVM class initialization
  // makes sure it is built just once.
  private static final class InstanceHolder {
    @SuppressWarnings("KotlinInternal")
    private static final ChoresViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChoresViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
