/*
 * Exposes KeyModule.provide() as a Dagger Factory of Boolean, where get() boxes the constant true
 * that the static provide() forwards.
 */
package com.cyrazo.android.onboarding.accountholder.confirmation;

import dagger.internal.Factory;

public final class OnboardingConfirmationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Every call returns the same instance, which the JVM creates lazily the first time
   * InstanceHolder is touched.
   */
  public static OnboardingConfirmationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OnboardingConfirmationViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final OnboardingConfirmationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OnboardingConfirmationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
