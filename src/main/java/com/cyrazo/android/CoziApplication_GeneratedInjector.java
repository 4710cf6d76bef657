/*
 * Declares the single injection call the singleton component offers for CoziApplication.
 */
package com.cyrazo.android;

/**
 * Hilt implements this on the singleton component; calling it fills the application's injected
 * fields.
 */
public interface CoziApplication_GeneratedInjector {
  void injectCoziApplication(CoziApplication coziApplication);
}
