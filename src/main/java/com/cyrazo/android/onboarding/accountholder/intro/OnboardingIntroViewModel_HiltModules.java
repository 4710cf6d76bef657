/*
 * Holds two Dagger modules that add OnboardingIntroViewModel to maps keyed lazily by its class.
 * KeyModule adds a boolean entry under that key, and BindsModule binds the view model itself as a
 * ViewModel.
 */
package com.cyrazo.android.onboarding.accountholder.intro;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class OnboardingIntroViewModel_HiltModules {
  private OnboardingIntroViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(OnboardingIntroViewModel.class)
    public static boolean provide() {
      // The value is never anything but true; the entry matters only for the key it adds to the
      // map.
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(OnboardingIntroViewModel.class)
    public abstract ViewModel binds(OnboardingIntroViewModel vm);
  }
}
