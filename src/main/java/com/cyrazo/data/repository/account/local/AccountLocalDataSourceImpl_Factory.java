/*
 * Dagger factory for AccountLocalDataSourceImpl that passes a RestRowDao and a Gson into its
 * constructor. Both providers are held from construction and resolved on each get(), DAO first and
 * Gson second, matching the constructor's parameters.
 */
package com.cyrazo.data.repository.account.local;

import com.cyrazo.database.dao.RestRowDao;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountLocalDataSourceImpl_Factory implements Factory<AccountLocalDataSourceImpl> {
  private final Provider<RestRowDao> restRowDaoProvider;

  private final Provider<Gson> gsonProvider;

  public AccountLocalDataSourceImpl_Factory(Provider<RestRowDao> restRowDaoProvider,
      Provider<Gson> gsonProvider) {
    this.restRowDaoProvider = restRowDaoProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public AccountLocalDataSourceImpl get() {
    // Each call produces a new data source instance, even if the providers return shared objects.
    return newInstance(restRowDaoProvider.get(), gsonProvider.get());
  }

  public static AccountLocalDataSourceImpl_Factory create(Provider<RestRowDao> restRowDaoProvider,
      Provider<Gson> gsonProvider) {
    return new AccountLocalDataSourceImpl_Factory(restRowDaoProvider, gsonProvider);
  }

  /**
   * Direct path for callers that already hold both dependencies.
   */
  public static AccountLocalDataSourceImpl newInstance(RestRowDao restRowDao, Gson gson) {
    return new AccountLocalDataSourceImpl(restRowDao, gson);
  }
}
