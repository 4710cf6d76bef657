/*
 * Wraps the FamilyPhotoViewModel KeyModule boolean in Dagger's Factory interface. get and provide
 * both defer to KeyModule.provide, so each returns true.
 */
package com.cyrazo.android.onboarding.accountholder.picture;

import dagger.internal.Factory;

public final class FamilyPhotoViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FamilyPhotoViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The nested holder makes the single instance load lazily, on first call.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FamilyPhotoViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final FamilyPhotoViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FamilyPhotoViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
