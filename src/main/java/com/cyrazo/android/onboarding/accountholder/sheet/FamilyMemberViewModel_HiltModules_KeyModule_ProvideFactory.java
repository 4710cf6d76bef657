/*
 * Adapts the FamilyMemberViewModel KeyModule boolean to Dagger's Factory interface. get and
 * provide both forward to KeyModule.provide and so return true.
 */
package com.cyrazo.android.onboarding.accountholder.sheet;

import dagger.internal.Factory;

public final class FamilyMemberViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FamilyMemberViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The nested holder class creates the shared instance once, on first access.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FamilyMemberViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final FamilyMemberViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FamilyMemberViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
