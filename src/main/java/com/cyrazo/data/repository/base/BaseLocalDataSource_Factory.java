/*
 * Supplies BaseLocalDataSource instances for Dagger: get asks the held provider for a RestRowDao
 * on every call and passes it to newInstance, so this factory caches nothing.
 */
package com.cyrazo.data.repository.base;

import com.cyrazo.database.dao.RestRowDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BaseLocalDataSource_Factory implements Factory<BaseLocalDataSource> {
  private final Provider<RestRowDao> restRowDaoProvider;

  public BaseLocalDataSource_Factory(Provider<RestRowDao> restRowDaoProvider) {
    this.restRowDaoProvider = restRowDaoProvider;
  }

  @Override
  public BaseLocalDataSource get() {
    return newInstance(restRowDaoProvider.get());
  }

  public static BaseLocalDataSource_Factory create(Provider<RestRowDao> restRowDaoProvider) {
    return new BaseLocalDataSource_Factory(restRowDaoProvider);
  }

  /**
   * Builds the data source straight from a DAO already in hand, without going through a provider.
   */
  public static BaseLocalDataSource newInstance(RestRowDao restRowDao) {
    return new BaseLocalDataSource(restRowDao);
  }
}
