/*
 * Returns KeyModule.provide's constant true through Dagger's Factory interface. Because the
 * factory holds no state, create always hands out the same single instance.
 */
package com.cyrazo.android.onboarding.familymember.sheet;

import dagger.internal.Factory;

public final class FamilyMemberNotificationsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive true from provide into a Boolean object.
    return provide();
  }

  public static FamilyMemberNotificationsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FamilyMemberNotificationsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class is initialized on the first create() call, so INSTANCE is constructed once
     * and every caller then receives it.
     */
    private static final FamilyMemberNotificationsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FamilyMemberNotificationsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
