/*
 * Supplies, through Dagger's Factory interface, the boolean returned by
 * EditCalendarItemViewModel_HiltModules.KeyModule.provide; get boxes it and create hands out one
 * shared instance.
 */
package com.cyrazo.android.home.calendar;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class EditCalendarItemViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  @SuppressWarnings("KotlinInternal")
  public Boolean get() {
    return provide();
  }

  public static EditCalendarItemViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EditCalendarItemViewModel_HiltModules.KeyModule.provide();
  }

  // Holder idiom: INSTANCE is built once, when create first loads this class, and JVM class
  // initialization makes that creation thread-safe.
  private static final class InstanceHolder {
    @SuppressWarnings("KotlinInternal")
    private static final EditCalendarItemViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EditCalendarItemViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
