/*
 * Presents the welcome view model's KeyModule boolean through Dagger's Factory interface. get and
 * provide both call KeyModule.provide, so every result is true.
 */
package com.cyrazo.android.onboarding.accountholder.welcome;

import dagger.internal.Factory;

public final class OnboardingWelcomeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OnboardingWelcomeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The instance lives in a nested holder class, so it is created only when create is first
    // called.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OnboardingWelcomeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final OnboardingWelcomeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OnboardingWelcomeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
