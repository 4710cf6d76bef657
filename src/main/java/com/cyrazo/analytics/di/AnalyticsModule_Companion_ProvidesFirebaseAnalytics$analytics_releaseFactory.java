/*
 * Supplies the FirebaseAnalytics instance from AnalyticsModule.Companion to Dagger. Both get and
 * the static provider call the companion's method, and create hands out one shared factory that is
 * held in a lazily loaded holder class.
 */
package com.cyrazo.analytics.di;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory that provides the FirebaseAnalytics through AnalyticsModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AnalyticsModule_Companion_ProvidesFirebaseAnalytics$analytics_releaseFactory implements Factory<FirebaseAnalytics> {
  @Override
  public FirebaseAnalytics get() {
    return providesFirebaseAnalytics$analytics_release();
  }

  public static AnalyticsModule_Companion_ProvidesFirebaseAnalytics$analytics_releaseFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FirebaseAnalytics providesFirebaseAnalytics$analytics_release() {
    // checkNotNullFromProvides throws if the module method returns null, so consumers never
    // receive a null instance.
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.Companion.providesFirebaseAnalytics$analytics_release());
  }

  private static final class InstanceHolder {
    private static final AnalyticsModule_Companion_ProvidesFirebaseAnalytics$analytics_releaseFactory INSTANCE = new AnalyticsModule_Companion_ProvidesFirebaseAnalytics$analytics_releaseFactory();
  }
}
