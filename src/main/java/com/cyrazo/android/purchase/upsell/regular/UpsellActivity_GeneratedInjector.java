/*
 * Declares the call a component uses to inject an UpsellActivity's fields.
 */
package com.cyrazo.android.purchase.upsell.regular;

public interface UpsellActivity_GeneratedInjector {
  void injectUpsellActivity(UpsellActivity upsellActivity);
}
