/*
 * Supplies an AlarmPermissionTracker from PermissionModule's
 * providePermissionTracker$app_googleplayRelease, given a Context. The constructor and create()
 * only store the module and the context provider. Each get() call fetches a Context and calls the
 * module method again, so callers receive whatever that method returns on that call.
 */
package com.cyrazo.android.di;

import android.content.Context;

import com.cyrazo.android.permission.alarm.AlarmPermissionTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PermissionModule_ProvidePermissionTracker$app_googleplayReleaseFactory implements Factory<AlarmPermissionTracker> {
  private final PermissionModule module;

  private final Provider<Context> contextProvider;

  public PermissionModule_ProvidePermissionTracker$app_googleplayReleaseFactory(
      PermissionModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AlarmPermissionTracker get() {
    return providePermissionTracker$app_googleplayRelease(module, contextProvider.get());
  }

  public static PermissionModule_ProvidePermissionTracker$app_googleplayReleaseFactory create(
      PermissionModule module, Provider<Context> contextProvider) {
    return new PermissionModule_ProvidePermissionTracker$app_googleplayReleaseFactory(module, contextProvider);
  }

  public static AlarmPermissionTracker providePermissionTracker$app_googleplayRelease(
      PermissionModule instance, Context context) {
    // checkNotNullFromProvides turns a null result from the module into a NullPointerException, so
    // callers never see null.
    return Preconditions.checkNotNullFromProvides(instance.providePermissionTracker$app_googleplayRelease(context));
  }
}
