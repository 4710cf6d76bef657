/*
 * Exposes KeyModule.provide's constant true as a Dagger Factory, and all callers use one shared,
 * stateless instance.
 */
package com.cyrazo.android.onboarding.familymember.email;

import dagger.internal.Factory;

public final class FamilyMemberEmailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Wraps the primitive true from provide in a Boolean object.
    return provide();
  }

  public static FamilyMemberEmailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FamilyMemberEmailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Loading the holder on the first create() call builds INSTANCE exactly once, and every later
     * call returns that same object.
     */
    private static final FamilyMemberEmailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FamilyMemberEmailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
