/*
 * Wraps the SupportSQLiteOpenHelper from the graph in a SqliteUtils through DataModule's companion
 * on each get. Whether only one SqliteUtils exists depends on the Singleton scope applied around
 * this factory.
 */
package com.cyrazo.data.di;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cyrazo.data.repository.SqliteUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that provides the SqliteUtils through DataModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataModule_Companion_ProvidesSqliteUtilsFactory implements Factory<SqliteUtils> {
  // The helper is resolved only when get is called.
  private final Provider<SupportSQLiteOpenHelper> helperProvider;

  public DataModule_Companion_ProvidesSqliteUtilsFactory(Provider<SupportSQLiteOpenHelper> helperProvider) {
    this.helperProvider = helperProvider;
  }

  @Override
  public SqliteUtils get() {
    // Builds a new SqliteUtils on each call.
    return providesSqliteUtils(helperProvider.get());
  }

  public static DataModule_Companion_ProvidesSqliteUtilsFactory create(Provider<SupportSQLiteOpenHelper> helperProvider) {
    return new DataModule_Companion_ProvidesSqliteUtilsFactory(helperProvider);
  }

  public static SqliteUtils providesSqliteUtils(SupportSQLiteOpenHelper helper) {
    // A null return from the module method raises an exception instead of being injected.
    return Preconditions.checkNotNullFromProvides(DataModule.Companion.providesSqliteUtils(helper));
  }
}
