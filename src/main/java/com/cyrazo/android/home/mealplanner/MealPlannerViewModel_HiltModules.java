/*
 * Registers MealPlannerViewModel in the ViewModel maps: BindsModule maps the class key to the
 * instance as a ViewModel, and KeyModule puts true under the same key to record that it exists.
 */
package com.cyrazo.android.home.mealplanner;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MealPlannerViewModel_HiltModules {
  private MealPlannerViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MealPlannerViewModel.class)
    public abstract ViewModel binds(MealPlannerViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MealPlannerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
