/*
 * Builds a MainActivityV2ViewModel from a ClientConfigurationProvider. get() fetches the
 * dependency from its provider and passes it to newInstance, which calls the view model's
 * constructor. Nothing is cached here, so each get() call creates a new view model. newInstance
 * can also be called directly with an existing ClientConfigurationProvider.
 */
package com.cyrazo.android.home;

import com.cyrazo.android.data.ClientConfigurationProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MainActivityV2ViewModel_Factory implements Factory<MainActivityV2ViewModel> {
  private final Provider<ClientConfigurationProvider> clientConfigurationProvider;

  public MainActivityV2ViewModel_Factory(
      Provider<ClientConfigurationProvider> clientConfigurationProvider) {
    this.clientConfigurationProvider = clientConfigurationProvider;
  }

  @Override
  public MainActivityV2ViewModel get() {
    return newInstance(clientConfigurationProvider.get());
  }

  public static MainActivityV2ViewModel_Factory create(
      Provider<ClientConfigurationProvider> clientConfigurationProvider) {
    return new MainActivityV2ViewModel_Factory(clientConfigurationProvider);
  }

  public static MainActivityV2ViewModel newInstance(
      ClientConfigurationProvider clientConfigurationProvider) {
    return new MainActivityV2ViewModel(clientConfigurationProvider);
  }
}
