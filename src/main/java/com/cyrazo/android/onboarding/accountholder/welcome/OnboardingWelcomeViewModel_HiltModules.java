/*
 * Holds two Dagger modules that add OnboardingWelcomeViewModel to maps under a lazy class key.
 * KeyModule supplies a boolean entry for the key, and BindsModule binds the view model there as a
 * ViewModel.
 */
package com.cyrazo.android.onboarding.accountholder.welcome;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class OnboardingWelcomeViewModel_HiltModules {
  private OnboardingWelcomeViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(OnboardingWelcomeViewModel.class)
    public static boolean provide() {
      // This is always true, so only the key this entry adds carries information.
      return true;
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(OnboardingWelcomeViewModel.class)
    public abstract ViewModel binds(OnboardingWelcomeViewModel vm);
  }
}
