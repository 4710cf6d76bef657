/*
 * Makes KeyModule.provide's constant true available as a Dagger Factory, and every caller shares
 * one stateless instance.
 */
package com.cyrazo.android.onboarding.familymember.name;

import dagger.internal.Factory;

public final class FamilyMemberNameViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive true returned by provide into a Boolean.
    return provide();
  }

  public static FamilyMemberNameViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FamilyMemberNameViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder is initialized on the first create() call, so INSTANCE is made once, lazily, and
     * shared by every caller.
     */
    private static final FamilyMemberNameViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FamilyMemberNameViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
