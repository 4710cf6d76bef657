/*
 * Registers FamilyMemberColorViewModel in two Dagger map multibindings, both keyed by its class.
 * BindsModule maps the class to the injected instance as a ViewModel, and KeyModule maps the same
 * class to true.
 */
package com.cyrazo.android.onboarding.familymember.color;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FamilyMemberColorViewModel_HiltModules {
  /**
   * The private constructor blocks instantiation, so the outer class only groups the two modules.
   */
  private FamilyMemberColorViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FamilyMemberColorViewModel.class)
    public abstract ViewModel binds(FamilyMemberColorViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FamilyMemberColorViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
