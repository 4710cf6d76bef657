/*
 * Registers WeekViewModel with Hilt through two Dagger modules. One binds the instance into a
 * class-keyed ViewModel map, and the other sets a true marker under the same class key.
 */
package com.cyrazo.android.home.mealplanner.screen.week;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WeekViewModel_HiltModules {
  private WeekViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WeekViewModel.class)
    public abstract ViewModel binds(WeekViewModel input);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WeekViewModel.class)
    public static boolean provide() {
      // The value carries no meaning; only the key matters.
      return true;
    }
  }
}
