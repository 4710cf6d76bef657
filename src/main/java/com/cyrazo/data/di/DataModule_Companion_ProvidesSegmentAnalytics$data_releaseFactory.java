/*
 * Supplies the SegmentAnalytics binding by resolving the application Context on each get and
 * passing it to the companion provider, which delegates to getInstance. The Singleton scope around
 * the factory keeps one result for the component, and every analytics helper depends on that
 * result.
 */
package com.cyrazo.data.di;

import android.content.Context;

import com.cyrazo.data.analytics.SegmentAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that provides the SegmentAnalytics through DataModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DataModule_Companion_ProvidesSegmentAnalytics$data_releaseFactory implements Factory<SegmentAnalytics> {
  // This yields the application-qualified Context that the provider requires.
  private final Provider<Context> contextProvider;

  public DataModule_Companion_ProvidesSegmentAnalytics$data_releaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SegmentAnalytics get() {
    // Resolves the Context at call time, not when the factory is built.
    return providesSegmentAnalytics$data_release(contextProvider.get());
  }

  public static DataModule_Companion_ProvidesSegmentAnalytics$data_releaseFactory create(Provider<Context> contextProvider) {
    return new DataModule_Companion_ProvidesSegmentAnalytics$data_releaseFactory(contextProvider);
  }

  public static SegmentAnalytics providesSegmentAnalytics$data_release(Context context) {
    // Throws if getInstance leads to a null result, because the binding is non-null.
    return Preconditions.checkNotNullFromProvides(DataModule.Companion.providesSegmentAnalytics$data_release(context));
  }
}
