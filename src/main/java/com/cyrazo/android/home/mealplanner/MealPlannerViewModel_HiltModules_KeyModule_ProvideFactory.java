/*
 * Supplies KeyModule's true value as a Boolean factory; create returns one shared instance held in
 * a nested class, made when that class first loads, and get delegates through provide.
 */
package com.cyrazo.android.home.mealplanner;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MealPlannerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MealPlannerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MealPlannerViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final MealPlannerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MealPlannerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
