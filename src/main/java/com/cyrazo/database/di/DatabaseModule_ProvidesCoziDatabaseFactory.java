/*
 * Builds the AppDatabase by passing a Context from its provider to providesCoziDatabase on
 * DatabaseModule.INSTANCE. That is a Kotlin object, so no module is held. The factory stores
 * nothing, so reuse of one database depends on the component's scoping around it.
 */
package com.cyrazo.database.di;

import android.content.Context;

import com.cyrazo.database.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that provides the Room database through DatabaseModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DatabaseModule_ProvidesCoziDatabaseFactory implements Factory<AppDatabase> {
  private final Provider<Context> contextProvider;

  public DatabaseModule_ProvidesCoziDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDatabase get() {
    return providesCoziDatabase(contextProvider.get());
  }

  public static DatabaseModule_ProvidesCoziDatabaseFactory create(Provider<Context> contextProvider) {
    return new DatabaseModule_ProvidesCoziDatabaseFactory(contextProvider);
  }

  public static AppDatabase providesCoziDatabase(Context context) {
    // A null from the module throws a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.providesCoziDatabase(context));
  }
}
