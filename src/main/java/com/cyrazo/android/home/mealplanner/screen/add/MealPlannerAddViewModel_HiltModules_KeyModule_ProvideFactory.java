/*
 * Wraps KeyModule.provide() as a Dagger factory. get() boxes its constant true, and create()
 * returns one shared instance.
 */
package com.cyrazo.android.home.mealplanner.screen.add;

import dagger.internal.Factory;

public final class MealPlannerAddViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MealPlannerAddViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MealPlannerAddViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM builds INSTANCE thread-safely on the first create() call, without
   * locking.
   */
  private static final class InstanceHolder {
    private static final MealPlannerAddViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MealPlannerAddViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
