/*
 * Declares the injection entry point for an existing UpsellActivity instance.
 */
package com.cyrazo.android.upsell;

public interface UpsellActivity_GeneratedInjector {
  void injectUpsellActivity(UpsellActivity upsellActivity);
}
