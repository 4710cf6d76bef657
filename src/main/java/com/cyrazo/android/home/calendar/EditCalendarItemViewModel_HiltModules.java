/*
 * Registers EditCalendarItemViewModel in two map multibindings keyed lazily by its class.
 * BindsModule maps the key to the view model itself as a ViewModel, and KeyModule maps the same
 * key to true. The private constructors keep these holder classes from being instantiated.
 */
package com.cyrazo.android.home.calendar;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EditCalendarItemViewModel_HiltModules {
  private EditCalendarItemViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(EditCalendarItemViewModel.class)
    public abstract ViewModel binds(EditCalendarItemViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EditCalendarItemViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
