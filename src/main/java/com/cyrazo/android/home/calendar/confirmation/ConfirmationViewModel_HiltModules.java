/*
 * Holds two Dagger modules keyed by ConfirmationViewModel in lazily keyed maps. BindsModule adds
 * the view model to a map of ViewModel bindings, and KeyModule adds true to a map of booleans.
 * Private constructors block instantiation.
 */
package com.cyrazo.android.home.calendar.confirmation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConfirmationViewModel_HiltModules {
  private ConfirmationViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ConfirmationViewModel.class)
    public abstract ViewModel binds(ConfirmationViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ConfirmationViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
