/*
 * Gets a Calendar from the module's no-argument provides method and checks that it is not null
 * before handing it out. The factory holds only the module instance, and every get asks the module
 * again.
 */
package com.cyrazo.data.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Calendar;

/**
 * Dagger factory that provides the shared Calendar through RepositoriesModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RepositoriesModule_ProvidesCalendar$data_releaseFactory implements Factory<Calendar> {
  private final RepositoriesModule module;

  public RepositoriesModule_ProvidesCalendar$data_releaseFactory(RepositoriesModule module) {
    this.module = module;
  }

  @Override
  public Calendar get() {
    return providesCalendar$data_release(module);
  }

  public static RepositoriesModule_ProvidesCalendar$data_releaseFactory create(RepositoriesModule module) {
    return new RepositoriesModule_ProvidesCalendar$data_releaseFactory(module);
  }

  public static Calendar providesCalendar$data_release(RepositoriesModule instance) {
    // Whether callers share one mutable Calendar depends on the module method, since nothing is
    // stored here.
    return Preconditions.checkNotNullFromProvides(instance.providesCalendar$data_release());
  }
}
