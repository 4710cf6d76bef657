/*
 * Produces NotificationsManagerImpl objects for Dagger. get takes a Context from the stored
 * provider and passes it to newInstance, which invokes the constructor.
 */
package com.cyrazo.android.permission.notifications;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationsManagerImpl_Factory implements Factory<NotificationsManagerImpl> {
  private final Provider<Context> contextProvider;

  public NotificationsManagerImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationsManagerImpl get() {
    return newInstance(contextProvider.get());
  }

  public static NotificationsManagerImpl_Factory create(Provider<Context> contextProvider) {
    return new NotificationsManagerImpl_Factory(contextProvider);
  }

  /**
   * Builds the manager straight from a given Context without using the provider; get goes through
   * this same path.
   */
  public static NotificationsManagerImpl newInstance(Context context) {
    return new NotificationsManagerImpl(context);
  }
}
