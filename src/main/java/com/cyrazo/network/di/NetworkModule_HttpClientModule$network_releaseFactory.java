/*
 * Supplies a HttpClientModule by getting a HeadersInterceptor from headersInterceptorProvider and
 * passing it to NetworkModule.httpClientModule$network_release. Both get() and the static method
 * take this same path, so a caller that already holds an interceptor can use the static method
 * without a Provider.
 */
package com.cyrazo.network.di;

import com.cyrazo.network.okhttp.HeadersInterceptor;
import com.cyrazo.network.okhttp.HttpClientModule;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "deprecation",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class NetworkModule_HttpClientModule$network_releaseFactory implements Factory<HttpClientModule> {
  private final NetworkModule module;

  private final Provider<HeadersInterceptor> headersInterceptorProvider;

  public NetworkModule_HttpClientModule$network_releaseFactory(NetworkModule module,
      Provider<HeadersInterceptor> headersInterceptorProvider) {
    this.module = module;
    this.headersInterceptorProvider = headersInterceptorProvider;
  }

  @Override
  public HttpClientModule get() {
    // Nothing is cached here: each call fetches the interceptor again and runs the module method
    // again.
    return httpClientModule$network_release(module, headersInterceptorProvider.get());
  }

  public static NetworkModule_HttpClientModule$network_releaseFactory create(NetworkModule module,
      Provider<HeadersInterceptor> headersInterceptorProvider) {
    return new NetworkModule_HttpClientModule$network_releaseFactory(module, headersInterceptorProvider);
  }

  public static HttpClientModule httpClientModule$network_release(NetworkModule instance,
      HeadersInterceptor headersInterceptor) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so a
    // null is never handed to the code that asked for it.
    return Preconditions.checkNotNullFromProvides(instance.httpClientModule$network_release(headersInterceptor));
  }
}
