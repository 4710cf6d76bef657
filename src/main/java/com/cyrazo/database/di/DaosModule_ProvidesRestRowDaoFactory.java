/*
 * Hands out the RestRowDao by pulling the AppDatabase from its provider and passing it to
 * DaosModule.INSTANCE. That is a Kotlin object, so no module instance is held. get stores nothing
 * and asks the database provider on every call.
 */
package com.cyrazo.database.di;

import com.cyrazo.database.AppDatabase;
import com.cyrazo.database.dao.RestRowDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that provides the RestRowDao of the database through DaosModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaosModule_ProvidesRestRowDaoFactory implements Factory<RestRowDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DaosModule_ProvidesRestRowDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public RestRowDao get() {
    return providesRestRowDao(databaseProvider.get());
  }

  public static DaosModule_ProvidesRestRowDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DaosModule_ProvidesRestRowDaoFactory(databaseProvider);
  }

  public static RestRowDao providesRestRowDao(AppDatabase database) {
    // A null DAO from the module fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(DaosModule.INSTANCE.providesRestRowDao(database));
  }
}
