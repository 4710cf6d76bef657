/*
 * Wraps KeyModule.provide() as a Dagger factory. get() returns boxed true, and create() returns
 * one shared instance.
 */
package com.cyrazo.android.home.mealplanner.screen.week;

import dagger.internal.Factory;

public final class WeekViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WeekViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WeekViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM creates INSTANCE once, thread-safely, on first use in create().
   */
  private static final class InstanceHolder {
    private static final WeekViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WeekViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
