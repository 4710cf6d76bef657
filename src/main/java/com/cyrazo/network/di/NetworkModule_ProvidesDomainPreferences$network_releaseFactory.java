/*
 * Supplies DomainPreferences by getting a Context from contextProvider and passing it to
 * NetworkModule.providesDomainPreferences$network_release. The DomainResolver factory takes these
 * preferences as its input, so a failure here also stops resolver creation.
 */
package com.cyrazo.network.di;

import android.content.Context;

import com.cyrazo.network.okhttp.domain.DomainPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "deprecation",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_ProvidesDomainPreferences$network_releaseFactory implements Factory<DomainPreferences> {
  private final NetworkModule module;

  // Asked for a Context on each get(), and the Context is not kept here after the call.
  private final Provider<Context> contextProvider;

  public NetworkModule_ProvidesDomainPreferences$network_releaseFactory(NetworkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DomainPreferences get() {
    // Each call builds the preferences again from a fresh Context lookup.
    return providesDomainPreferences$network_release(module, contextProvider.get());
  }

  public static NetworkModule_ProvidesDomainPreferences$network_releaseFactory create(
      NetworkModule module, Provider<Context> contextProvider) {
    return new NetworkModule_ProvidesDomainPreferences$network_releaseFactory(module, contextProvider);
  }

  public static DomainPreferences providesDomainPreferences$network_release(NetworkModule instance,
      Context context) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.providesDomainPreferences$network_release(context));
  }
}
