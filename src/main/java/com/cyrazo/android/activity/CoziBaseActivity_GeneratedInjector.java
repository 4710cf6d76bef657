/*
 * Declares the single method a dependency component calls to inject a CoziBaseActivity instance.
 */
package com.cyrazo.android.activity;

public interface CoziBaseActivity_GeneratedInjector {
  void injectCoziBaseActivity(CoziBaseActivity coziBaseActivity);
}
