/*
 * Hands out the database's SupportSQLiteOpenHelper: get pulls the AppDatabase from its provider
 * and passes it to DaosModule.INSTANCE. That is a Kotlin object, so the factory holds no module.
 * Nothing is stored, so each get asks the database provider and the module again.
 */
package com.cyrazo.database.di;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cyrazo.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that provides the open helper of the database through DaosModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaosModule_ProvidesSupportSQLiteOpenHelperFactory implements Factory<SupportSQLiteOpenHelper> {
  private final Provider<AppDatabase> databaseProvider;

  public DaosModule_ProvidesSupportSQLiteOpenHelperFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SupportSQLiteOpenHelper get() {
    return providesSupportSQLiteOpenHelper(databaseProvider.get());
  }

  public static DaosModule_ProvidesSupportSQLiteOpenHelperFactory create(Provider<AppDatabase> databaseProvider) {
    return new DaosModule_ProvidesSupportSQLiteOpenHelperFactory(databaseProvider);
  }

  public static SupportSQLiteOpenHelper providesSupportSQLiteOpenHelper(AppDatabase database) {
    // A null helper from the module throws a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(DaosModule.INSTANCE.providesSupportSQLiteOpenHelper(database));
  }
}
