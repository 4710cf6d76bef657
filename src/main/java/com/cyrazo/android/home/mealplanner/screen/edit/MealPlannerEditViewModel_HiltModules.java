/*
 * Registers MealPlannerEditViewModel with Hilt by contributing to two class-keyed maps.
 * BindsModule maps the class to the instance as a ViewModel, and KeyModule marks the same key with
 * true.
 */
package com.cyrazo.android.home.mealplanner.screen.edit;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MealPlannerEditViewModel_HiltModules {
  private MealPlannerEditViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MealPlannerEditViewModel.class)
    public abstract ViewModel binds(MealPlannerEditViewModel input);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MealPlannerEditViewModel.class)
    public static boolean provide() {
      // Only the key is used; the boolean is a marker.
      return true;
    }
  }
}
