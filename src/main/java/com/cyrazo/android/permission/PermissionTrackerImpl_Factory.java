/*
 * Dagger factory that builds a new PermissionTrackerImpl on each get(). It reads the Context from
 * its provider only at that moment.
 */
package com.cyrazo.android.permission;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PermissionTrackerImpl_Factory implements Factory<PermissionTrackerImpl> {
  private final Provider<Context> contextProvider;

  public PermissionTrackerImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PermissionTrackerImpl get() {
    return newInstance(contextProvider.get());
  }

  public static PermissionTrackerImpl_Factory create(Provider<Context> contextProvider) {
    return new PermissionTrackerImpl_Factory(contextProvider);
  }

  /**
   * Builds the tracker directly from a Context, with no provider or factory instance involved.
   */
  public static PermissionTrackerImpl newInstance(Context context) {
    return new PermissionTrackerImpl(context);
  }
}
