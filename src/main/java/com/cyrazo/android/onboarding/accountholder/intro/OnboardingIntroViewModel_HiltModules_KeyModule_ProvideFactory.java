/*
 * Exposes KeyModule's boolean for the intro view model through Dagger's Factory interface. Both
 * get and provide delegate to KeyModule.provide, so every call yields true.
 */
package com.cyrazo.android.onboarding.accountholder.intro;

import dagger.internal.Factory;

public final class OnboardingIntroViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OnboardingIntroViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is initialized on first access, so the one shared instance is built lazily.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OnboardingIntroViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final OnboardingIntroViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OnboardingIntroViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
