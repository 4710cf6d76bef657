/*
 * Registers MealPlannerAddViewModel with Hilt through two Dagger modules keyed by the same class.
 * One binds the instance into a ViewModel map, and the other records the class in a boolean key
 * map.
 */
package com.cyrazo.android.home.mealplanner.screen.add;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MealPlannerAddViewModel_HiltModules {
  private MealPlannerAddViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MealPlannerAddViewModel.class)
    public abstract ViewModel binds(MealPlannerAddViewModel input);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MealPlannerAddViewModel.class)
    public static boolean provide() {
      // The value is only a marker; what matters is the map key.
      return true;
    }
  }
}
