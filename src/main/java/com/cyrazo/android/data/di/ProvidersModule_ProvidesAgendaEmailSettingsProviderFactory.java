/*
 * Yields an AgendaEmailSettingsProvider by taking a Context from the held provider and passing it
 * to ProvidersModule.INSTANCE through the static method. create and the constructor do the same
 * thing.
 */
package com.cyrazo.android.data.di;

import android.content.Context;

import com.cyrazo.android.data.AgendaEmailSettingsProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvidersModule_ProvidesAgendaEmailSettingsProviderFactory implements Factory<AgendaEmailSettingsProvider> {
  private final Provider<Context> contextProvider;

  public ProvidersModule_ProvidesAgendaEmailSettingsProviderFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AgendaEmailSettingsProvider get() {
    // The Context provider is queried on every call and no result is kept, so repeated get calls
    // return whatever the module builds each time.
    return providesAgendaEmailSettingsProvider(contextProvider.get());
  }

  public static ProvidersModule_ProvidesAgendaEmailSettingsProviderFactory create(
      Provider<Context> contextProvider) {
    return new ProvidersModule_ProvidesAgendaEmailSettingsProviderFactory(contextProvider);
  }

  public static AgendaEmailSettingsProvider providesAgendaEmailSettingsProvider(Context context) {
    // A null from the module fails here with a NullPointerException rather than reaching the
    // injection site.
    return Preconditions.checkNotNullFromProvides(ProvidersModule.INSTANCE.providesAgendaEmailSettingsProvider(context));
  }
}
