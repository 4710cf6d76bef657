/*
 * Dagger factory that builds a Segment from AnalyticsModule, using a Context taken from the
 * injected provider on each get call.
 */
package com.cyrazo.android.di;

import android.content.Context;

import com.cyrazo.android.util.Segment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_ProvidesSegmentFactory implements Factory<Segment> {
  private final AnalyticsModule module;

  private final Provider<Context> contextProvider;

  public AnalyticsModule_ProvidesSegmentFactory(AnalyticsModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Segment get() {
    // Nothing is cached here, so each call fetches a fresh Context and asks the module again.
    return providesSegment(module, contextProvider.get());
  }

  public static AnalyticsModule_ProvidesSegmentFactory create(AnalyticsModule module,
      Provider<Context> contextProvider) {
    return new AnalyticsModule_ProvidesSegmentFactory(module, contextProvider);
  }

  public static Segment providesSegment(AnalyticsModule module, Context context) {
    // A null result from the module raises an exception instead of being returned.
    return Preconditions.checkNotNullFromProvides(module.providesSegment(context));
  }
}
