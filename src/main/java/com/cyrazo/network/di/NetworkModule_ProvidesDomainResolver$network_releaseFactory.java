/*
 * Supplies a DomainResolver by getting DomainPreferences from its provider and passing them to
 * NetworkModule.providesDomainResolver$network_release. The Retrofit and HeadersInterceptor
 * factories both take a DomainResolver, so this factory sits between the stored domain preferences
 * and the client setup.
 */
package com.cyrazo.network.di;

import com.cyrazo.network.okhttp.domain.DomainPreferences;
import com.cyrazo.network.okhttp.domain.DomainResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "deprecation",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_ProvidesDomainResolver$network_releaseFactory implements Factory<DomainResolver> {
  private final NetworkModule module;

  // Asked on every get(), so each resolver is built from whatever DomainPreferences that provider
  // returns at that point.
  private final Provider<DomainPreferences> domainPreferencesProvider;

  public NetworkModule_ProvidesDomainResolver$network_releaseFactory(NetworkModule module,
      Provider<DomainPreferences> domainPreferencesProvider) {
    this.module = module;
    this.domainPreferencesProvider = domainPreferencesProvider;
  }

  @Override
  public DomainResolver get() {
    // No DomainResolver is kept in this class, and repeated calls run the module method again.
    return providesDomainResolver$network_release(module, domainPreferencesProvider.get());
  }

  public static NetworkModule_ProvidesDomainResolver$network_releaseFactory create(NetworkModule module,
      Provider<DomainPreferences> domainPreferencesProvider) {
    return new NetworkModule_ProvidesDomainResolver$network_releaseFactory(module, domainPreferencesProvider);
  }

  public static DomainResolver providesDomainResolver$network_release(NetworkModule instance,
      DomainPreferences domainPreferences) {
    // Throws NullPointerException if the module returns null instead of a resolver.
    return Preconditions.checkNotNullFromProvides(instance.providesDomainResolver$network_release(domainPreferences));
  }
}
