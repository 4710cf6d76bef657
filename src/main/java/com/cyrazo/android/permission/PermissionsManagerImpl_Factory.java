/*
 * Builds PermissionsManagerImpl objects for Dagger from a Context provider. get asks the provider
 * for a Context and passes it to newInstance, which calls the constructor directly.
 */
package com.cyrazo.android.permission;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PermissionsManagerImpl_Factory implements Factory<PermissionsManagerImpl> {
  private final Provider<Context> contextProvider;

  public PermissionsManagerImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PermissionsManagerImpl get() {
    // Each call reads the provider again and constructs a new object, so this factory keeps no
    // instance.
    return newInstance(contextProvider.get());
  }

  public static PermissionsManagerImpl_Factory create(Provider<Context> contextProvider) {
    return new PermissionsManagerImpl_Factory(contextProvider);
  }

  public static PermissionsManagerImpl newInstance(Context context) {
    return new PermissionsManagerImpl(context);
  }
}
