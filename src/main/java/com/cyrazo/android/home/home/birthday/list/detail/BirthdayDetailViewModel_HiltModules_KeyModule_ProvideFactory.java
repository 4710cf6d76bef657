/*
 * Exposes the detail KeyModule's constant true as a Dagger Boolean factory. create() always hands
 * back the one instance that InstanceHolder holds.
 */
package com.cyrazo.android.home.home.birthday.list.detail;

import dagger.internal.Factory;

public final class BirthdayDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BirthdayDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BirthdayDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized on the first create() call, and the JVM guarantees that
   * initialization happens once.
   */
  private static final class InstanceHolder {
    private static final BirthdayDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BirthdayDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
