/*
 * Creates AlarmPermissionTrackerImpl objects for Dagger. The stored Context provider is queried
 * inside get, and the Context it returns goes straight to the tracker's constructor through
 * newInstance.
 */
package com.cyrazo.android.permission.alarm;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlarmPermissionTrackerImpl_Factory implements Factory<AlarmPermissionTrackerImpl> {
  private final Provider<Context> contextProvider;

  public AlarmPermissionTrackerImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AlarmPermissionTrackerImpl get() {
    return newInstance(contextProvider.get());
  }

  public static AlarmPermissionTrackerImpl_Factory create(Provider<Context> contextProvider) {
    return new AlarmPermissionTrackerImpl_Factory(contextProvider);
  }

  /**
   * Static, so callers that already hold a Context can build a tracker without a factory instance
   * or a provider.
   */
  public static AlarmPermissionTrackerImpl newInstance(Context context) {
    return new AlarmPermissionTrackerImpl(context);
  }
}
