/*
 * Dagger factory that builds a SqliteUtils from a SupportSQLiteOpenHelper. The provider is stored
 * when the factory is built and is read only when get() runs. Each get() therefore asks the
 * provider again and constructs a new SqliteUtils.
 */
package com.cyrazo.data.repository;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SqliteUtils_Factory implements Factory<SqliteUtils> {
  private final Provider<SupportSQLiteOpenHelper> supportSQLiteOpenHelperProvider;

  public SqliteUtils_Factory(
      Provider<SupportSQLiteOpenHelper> supportSQLiteOpenHelperProvider) {
    this.supportSQLiteOpenHelperProvider = supportSQLiteOpenHelperProvider;
  }

  @Override
  public SqliteUtils get() {
    return newInstance(supportSQLiteOpenHelperProvider.get());
  }

  public static SqliteUtils_Factory create(
      Provider<SupportSQLiteOpenHelper> supportSQLiteOpenHelperProvider) {
    return new SqliteUtils_Factory(supportSQLiteOpenHelperProvider);
  }

  /**
   * Static path for callers that already hold the helper, skipping the provider.
   */
  public static SqliteUtils newInstance(SupportSQLiteOpenHelper supportSQLiteOpenHelper) {
    return new SqliteUtils(supportSQLiteOpenHelper);
  }
}
