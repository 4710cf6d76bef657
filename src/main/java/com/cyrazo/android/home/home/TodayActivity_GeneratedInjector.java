/*
 * Declares the entry point that fills a TodayActivity's injected fields.
 */
package com.cyrazo.android.home.home;

public interface TodayActivity_GeneratedInjector {
  void injectTodayActivity(TodayActivity todayActivity);
}
