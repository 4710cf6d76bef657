/*
 * Declares the single hook through which a LoadingActivity instance receives its injected members.
 */
package com.cyrazo.android.main.launcher;

public interface LoadingActivity_GeneratedInjector {
  void injectLoadingActivity(LoadingActivity loadingActivity);
}
