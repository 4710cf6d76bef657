/*
 * Wraps KeyModule.provide() as a Dagger Factory<Boolean>. get() boxes the constant true, and
 * create() returns a single shared instance.
 */
package com.cyrazo.android.home.mealplanner.screen.edit;

import dagger.internal.Factory;

public final class MealPlannerEditViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MealPlannerEditViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MealPlannerEditViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: the JVM initializes INSTANCE once, thread-safely, the first time create() touches
   * this class.
   */
  private static final class InstanceHolder {
    private static final MealPlannerEditViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MealPlannerEditViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
