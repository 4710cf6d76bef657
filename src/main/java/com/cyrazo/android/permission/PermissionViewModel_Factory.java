/*
 * Dagger factory that creates a new PermissionViewModel on each get(). It resolves the
 * PermissionTracker from its provider each time rather than caching it.
 */
package com.cyrazo.android.permission;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PermissionViewModel_Factory implements Factory<PermissionViewModel> {
  private final Provider<PermissionTracker> trackerProvider;

  public PermissionViewModel_Factory(Provider<PermissionTracker> trackerProvider) {
    this.trackerProvider = trackerProvider;
  }

  @Override
  public PermissionViewModel get() {
    // Each call returns a new view model. The provider's scoping decides whether the tracker is
    // shared.
    return newInstance(trackerProvider.get());
  }

  public static PermissionViewModel_Factory create(Provider<PermissionTracker> trackerProvider) {
    return new PermissionViewModel_Factory(trackerProvider);
  }

  public static PermissionViewModel newInstance(PermissionTracker tracker) {
    return new PermissionViewModel(tracker);
  }
}
