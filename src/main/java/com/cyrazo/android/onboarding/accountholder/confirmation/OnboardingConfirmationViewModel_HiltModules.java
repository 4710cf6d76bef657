/*
 * Registers OnboardingConfirmationViewModel with Hilt's class-keyed view model lookup through two
 * Dagger modules that use the same lazy class key.
 */
package com.cyrazo.android.onboarding.accountholder.confirmation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class OnboardingConfirmationViewModel_HiltModules {
  private OnboardingConfirmationViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the injected instance to a map of ViewModel keyed by class, so the view model is found
     * by its class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(OnboardingConfirmationViewModel.class)
    public abstract ViewModel binds(OnboardingConfirmationViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds a constant true entry under the same key in a separate Boolean map, so the class is
     * listed without building the view model.
     */
    @Provides
    @IntoMap
    @LazyClassKey(OnboardingConfirmationViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
