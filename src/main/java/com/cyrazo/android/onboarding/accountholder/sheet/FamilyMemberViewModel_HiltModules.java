/*
 * Holds two Dagger modules registering FamilyMemberViewModel under its class as a lazy map key.
 * One module supplies a constant true for that key, and the other binds the view model as a
 * ViewModel.
 */
package com.cyrazo.android.onboarding.accountholder.sheet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FamilyMemberViewModel_HiltModules {
  private FamilyMemberViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FamilyMemberViewModel.class)
    public static boolean provide() {
      // The boolean is constant; the entry exists for the class key it places in the map.
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FamilyMemberViewModel.class)
    public abstract ViewModel binds(FamilyMemberViewModel vm);
  }
}
