/*
 * Wraps KeyModule.provide() in a Dagger Factory of Boolean, whose get() always yields a boxed
 * true.
 */
package com.cyrazo.android.onboarding.accountholder.events;

import dagger.internal.Factory;

public final class OnboardingEventsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Hands out one shared factory, which the JVM creates lazily on the first access to
   * InstanceHolder.
   */
  public static OnboardingEventsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OnboardingEventsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final OnboardingEventsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OnboardingEventsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
