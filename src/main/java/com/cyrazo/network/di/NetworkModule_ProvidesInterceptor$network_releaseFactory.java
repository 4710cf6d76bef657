/*
 * Supplies a HeadersInterceptor by getting a Context and a DomainResolver and passing them to
 * NetworkModule.providesInterceptor$network_release. The HttpClientModule factory takes this
 * interceptor, so the resolver feeds both the interceptor and the Retrofit setup.
 */
package com.cyrazo.network.di;

import android.content.Context;

import com.cyrazo.network.okhttp.HeadersInterceptor;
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
public final class NetworkModule_ProvidesInterceptor$network_releaseFactory implements Factory<HeadersInterceptor> {
  private final NetworkModule module;

  // Inside get() this provider is asked first, before domainResolverProvider, because Java
  // evaluates arguments from left to right.
  private final Provider<Context> contextProvider;

  private final Provider<DomainResolver> domainResolverProvider;

  public NetworkModule_ProvidesInterceptor$network_releaseFactory(NetworkModule module,
      Provider<Context> contextProvider, Provider<DomainResolver> domainResolverProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.domainResolverProvider = domainResolverProvider;
  }

  @Override
  public HeadersInterceptor get() {
    // Each call fetches both inputs again and builds the interceptor again, and no instance is
    // cached here.
    return providesInterceptor$network_release(module, contextProvider.get(), domainResolverProvider.get());
  }

  public static NetworkModule_ProvidesInterceptor$network_releaseFactory create(NetworkModule module,
      Provider<Context> contextProvider, Provider<DomainResolver> domainResolverProvider) {
    // Works like the constructor and does not check any argument for null.
    return new NetworkModule_ProvidesInterceptor$network_releaseFactory(module, contextProvider, domainResolverProvider);
  }

  public static HeadersInterceptor providesInterceptor$network_release(NetworkModule instance,
      Context context, DomainResolver domainResolver) {
    // If the module returns null, checkNotNullFromProvides throws NullPointerException instead of
    // returning it.
    return Preconditions.checkNotNullFromProvides(instance.providesInterceptor$network_release(context, domainResolver));
  }
}
