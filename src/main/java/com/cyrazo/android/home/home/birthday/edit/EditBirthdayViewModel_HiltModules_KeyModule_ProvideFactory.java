/*
 * Hands out one shared factory whose get returns KeyModule's constant true, boxed as a Boolean.
 */
package com.cyrazo.android.home.home.birthday.edit;

import dagger.internal.Factory;

public final class EditBirthdayViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EditBirthdayViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EditBirthdayViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class creates the single instance the first time create is called.
   */
  private static final class InstanceHolder {
    private static final EditBirthdayViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EditBirthdayViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
