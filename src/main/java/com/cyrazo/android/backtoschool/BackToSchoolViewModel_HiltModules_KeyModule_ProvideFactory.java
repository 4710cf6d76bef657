/*
 * Supplies the Boolean that KeyModule contributes for BackToSchoolViewModel, with get() and
 * provide() both delegating to KeyModule.provide(). The factory has no state, so create() returns
 * one shared instance from a holder class initialized on first use.
 */
package com.cyrazo.android.backtoschool;

import dagger.internal.Factory;

public final class BackToSchoolViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BackToSchoolViewModel_HiltModules_KeyModule_ProvideFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BackToSchoolViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final BackToSchoolViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BackToSchoolViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
