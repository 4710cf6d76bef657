/*
 * Makes OnboardingEventsViewModel known to Hilt by contributing it to two maps keyed by its class.
 */
package com.cyrazo.android.onboarding.accountholder.events;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class OnboardingEventsViewModel_HiltModules {
  private OnboardingEventsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the injected view model into the ViewModel map under its class key, so it can be built
     * on lookup.
     */
    @Binds
    @IntoMap
    @LazyClassKey(OnboardingEventsViewModel.class)
    public abstract ViewModel binds(OnboardingEventsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Puts a constant true into the Boolean map under the same key, marking the class without
     * constructing the view model.
     */
    @Provides
    @IntoMap
    @LazyClassKey(OnboardingEventsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
