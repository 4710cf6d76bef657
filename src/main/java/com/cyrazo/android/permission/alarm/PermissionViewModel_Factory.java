/*
 * Supplies PermissionViewModel objects to Dagger, each built around an AlarmPermissionTracker
 * taken from the stored provider when get runs.
 */
package com.cyrazo.android.permission.alarm;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PermissionViewModel_Factory implements Factory<PermissionViewModel> {
  private final Provider<AlarmPermissionTracker> trackerProvider;

  public PermissionViewModel_Factory(Provider<AlarmPermissionTracker> trackerProvider) {
    this.trackerProvider = trackerProvider;
  }

  @Override
  public PermissionViewModel get() {
    // The provider is typed to the interface, so the view model receives whatever implementation
    // the provider is bound to.
    return newInstance(trackerProvider.get());
  }

  public static PermissionViewModel_Factory create(Provider<AlarmPermissionTracker> trackerProvider) {
    return new PermissionViewModel_Factory(trackerProvider);
  }

  public static PermissionViewModel newInstance(AlarmPermissionTracker tracker) {
    return new PermissionViewModel(tracker);
  }
}
