/*
 * Creates NetworkManagerImpl objects from a Context provider. get() fetches a Context on each call
 * and passes it to the static newInstance, which calls the constructor, while create() wraps a
 * provider in a new factory.
 */
package com.cyrazo.android.service.network;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkManagerImpl_Factory implements Factory<NetworkManagerImpl> {
  private final Provider<Context> contextProvider;

  public NetworkManagerImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkManagerImpl get() {
    return newInstance(contextProvider.get());
  }

  public static NetworkManagerImpl_Factory create(Provider<Context> contextProvider) {
    return new NetworkManagerImpl_Factory(contextProvider);
  }

  public static NetworkManagerImpl newInstance(Context context) {
    return new NetworkManagerImpl(context);
  }
}
