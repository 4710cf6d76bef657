/*
 * Supplies a NetworkManager by passing a Context to AppModule's
 * providesNetworkManager$app_googleplayRelease. create() and the constructor only store the module
 * and the provider. Nothing is built until get() or the static helper runs, and each get() call
 * fetches the Context again.
 */
package com.cyrazo.android.di;

import android.content.Context;

import com.cyrazo.android.service.network.NetworkManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppModule_ProvidesNetworkManager$app_googleplayReleaseFactory implements Factory<NetworkManager> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidesNetworkManager$app_googleplayReleaseFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkManager get() {
    return providesNetworkManager$app_googleplayRelease(module, contextProvider.get());
  }

  public static AppModule_ProvidesNetworkManager$app_googleplayReleaseFactory create(
      AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvidesNetworkManager$app_googleplayReleaseFactory(module, contextProvider);
  }

  public static NetworkManager providesNetworkManager$app_googleplayRelease(AppModule instance,
      Context context) {
    // A null return from the module method raises a NullPointerException here instead of being
    // handed out.
    return Preconditions.checkNotNullFromProvides(instance.providesNetworkManager$app_googleplayRelease(context));
  }
}
