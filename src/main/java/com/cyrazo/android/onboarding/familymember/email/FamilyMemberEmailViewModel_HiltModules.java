/*
 * Puts FamilyMemberEmailViewModel into two Dagger map multibindings keyed by its class.
 * BindsModule maps the class to the injected instance, typed as ViewModel, and KeyModule maps the
 * same class to the value true.
 */
package com.cyrazo.android.onboarding.familymember.email;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FamilyMemberEmailViewModel_HiltModules {
  /**
   * The private constructor stops instantiation, so this outer class is only a container for the
   * nested modules.
   */
  private FamilyMemberEmailViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FamilyMemberEmailViewModel.class)
    public abstract ViewModel binds(FamilyMemberEmailViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FamilyMemberEmailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
