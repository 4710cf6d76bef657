/*
 * Fills the authLocalDataSource field of a MagicLinkExpireActivity from a Provider. injectMembers
 * asks the provider for a value on every call and hands it to the static
 * injectAuthLocalDataSource. That method writes the field directly, so the field cannot be
 * private. The provider is fixed at construction, so it must be supplied before any activity is
 * injected.
 */
package com.cyrazo.android.deeplink.magiclink;

import com.cyrazo.data.repository.auth.AuthLocalDataSource;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class MagicLinkExpireActivity_MembersInjector implements MembersInjector<MagicLinkExpireActivity> {
  private final Provider<AuthLocalDataSource> authLocalDataSourceProvider;

  public MagicLinkExpireActivity_MembersInjector(
      Provider<AuthLocalDataSource> authLocalDataSourceProvider) {
    this.authLocalDataSourceProvider = authLocalDataSourceProvider;
  }

  public static MembersInjector<MagicLinkExpireActivity> create(
      Provider<AuthLocalDataSource> authLocalDataSourceProvider) {
    return new MagicLinkExpireActivity_MembersInjector(authLocalDataSourceProvider);
  }

  @Override
  public void injectMembers(MagicLinkExpireActivity instance) {
    injectAuthLocalDataSource(instance, authLocalDataSourceProvider.get());
  }

  public static void injectAuthLocalDataSource(MagicLinkExpireActivity instance,
      AuthLocalDataSource authLocalDataSource) {
    instance.authLocalDataSource = authLocalDataSource;
  }
}
