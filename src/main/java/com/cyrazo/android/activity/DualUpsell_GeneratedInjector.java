/*
 * Hilt entry point, installed in the activity component, through which a DualUpsell activity gets
 * its fields injected.
 */
package com.cyrazo.android.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface DualUpsell_GeneratedInjector {
  void injectDualUpsell(DualUpsell dualUpsell);
}
