/*
 * Declares the single hook through which an OnBoardingActivity instance receives its injected
 * members.
 */
package com.cyrazo.android.onboarding;

public interface OnBoardingActivity_GeneratedInjector {
  void injectOnBoardingActivity(OnBoardingActivity onBoardingActivity);
}
