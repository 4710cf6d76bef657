/*
 * Supplies a Retrofit by getting a HttpClientModule and a DomainResolver from their providers and
 * passing both to NetworkModule.provideRetrofit$network_release. get() delegates to the static
 * method, which also serves callers that already hold both dependencies.
 */
package com.cyrazo.network.di;

import com.cyrazo.network.okhttp.HttpClientModule;
import com.cyrazo.network.okhttp.domain.DomainResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "deprecation",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_ProvideRetrofit$network_releaseFactory implements Factory<Retrofit> {
  // The same NetworkModule instance serves every get() call, so any state it keeps is shared by
  // all Retrofit objects built here.
  private final NetworkModule module;

  private final Provider<HttpClientModule> httpClientModuleProvider;

  // Inside get() this provider is asked after httpClientModuleProvider, because Java evaluates
  // call arguments from left to right.
  private final Provider<DomainResolver> domainResolverProvider;

  public NetworkModule_ProvideRetrofit$network_releaseFactory(NetworkModule module,
      Provider<HttpClientModule> httpClientModuleProvider,
      Provider<DomainResolver> domainResolverProvider) {
    this.module = module;
    this.httpClientModuleProvider = httpClientModuleProvider;
    this.domainResolverProvider = domainResolverProvider;
  }

  @Override
  public Retrofit get() {
    // Each call asks both providers again and builds a new result, and no Retrofit is kept in this
    // class.
    return provideRetrofit$network_release(module, httpClientModuleProvider.get(), domainResolverProvider.get());
  }

  public static NetworkModule_ProvideRetrofit$network_releaseFactory create(NetworkModule module,
      Provider<HttpClientModule> httpClientModuleProvider,
      Provider<DomainResolver> domainResolverProvider) {
    return new NetworkModule_ProvideRetrofit$network_releaseFactory(module, httpClientModuleProvider, domainResolverProvider);
  }

  public static Retrofit provideRetrofit$network_release(NetworkModule instance,
      HttpClientModule httpClientModule, DomainResolver domain) {
    // A null from the module method becomes a NullPointerException here instead of being returned.
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofit$network_release(httpClientModule, domain));
  }
}
