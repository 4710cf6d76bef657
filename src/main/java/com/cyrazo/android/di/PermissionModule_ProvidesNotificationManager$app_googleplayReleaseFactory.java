/*
 * Supplies a NotificationsManager by passing a Context from its provider to PermissionModule's
 * providesNotificationManager$app_googleplayRelease. The module and provider are stored at
 * construction. Each get() call resolves the Context and invokes the module method again. The
 * static helper lets a caller that already holds a Context skip the provider.
 */
package com.cyrazo.android.di;

import android.content.Context;

import com.cyrazo.android.permission.notifications.NotificationsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PermissionModule_ProvidesNotificationManager$app_googleplayReleaseFactory implements Factory<NotificationsManager> {
  private final PermissionModule module;

  private final Provider<Context> contextProvider;

  public PermissionModule_ProvidesNotificationManager$app_googleplayReleaseFactory(
      PermissionModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationsManager get() {
    return providesNotificationManager$app_googleplayRelease(module, contextProvider.get());
  }

  public static PermissionModule_ProvidesNotificationManager$app_googleplayReleaseFactory create(
      PermissionModule module, Provider<Context> contextProvider) {
    return new PermissionModule_ProvidesNotificationManager$app_googleplayReleaseFactory(module, contextProvider);
  }

  public static NotificationsManager providesNotificationManager$app_googleplayRelease(
      PermissionModule instance, Context context) {
    // A null from the module method becomes a NullPointerException here, so get() and the static
    // helper never return null.
    return Preconditions.checkNotNullFromProvides(instance.providesNotificationManager$app_googleplayRelease(context));
  }
}
