/*
 * Exposes KeyModule's constant true as a Dagger Boolean factory. create() always returns the
 * single shared instance held by InstanceHolder.
 */
package com.cyrazo.android.home.home.birthday.list;

import dagger.internal.Factory;

public final class BirthdaysMainViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BirthdaysMainViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BirthdaysMainViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder is initialized on the first create() call, and the JVM runs that class
   * initialization once even under concurrent calls.
   */
  private static final class InstanceHolder {
    private static final BirthdaysMainViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BirthdaysMainViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
