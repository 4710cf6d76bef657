/*
 * Adapts KeyModule.provide() into a Dagger Factory of Boolean that returns a boxed true from
 * get().
 */
package com.cyrazo.android.onboarding.accountholder.family;

import dagger.internal.Factory;

public final class OnBoardingFamilyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns one shared instance, created lazily by the JVM when InstanceHolder is first accessed.
   */
  public static OnBoardingFamilyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OnBoardingFamilyViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final OnBoardingFamilyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OnBoardingFamilyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
