/*
 * Adds injection for DualUpsell on top of CoziBaseActivity. Its own listener, registered in the
 * constructor, calls the overriding inject, which fills DualUpsell's fields from the same activity
 * component.
 */
package com.cyrazo.android.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base for DualUpsell. Injection is hooked to context availability, so fields are set before
 * onCreate in subclasses runs.
 */
abstract class Hilt_DualUpsell extends CoziBaseActivity {
  private boolean injected = false;

  Hilt_DualUpsell() {
    super();
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  /**
   * The injected flag makes this idempotent. The listener and any explicit call from a subclass
   * may both run, but injection happens once.
   */
  @Override
  protected void inject() {
    // Both the base class's listener and this one dispatch to this override, so this flag is what
    // keeps injection to a single run.
    if (!injected) {
      injected = true;
      ((DualUpsell_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.<Object>unsafeCast(this)).generatedComponent()).injectDualUpsell(UnsafeCasts.<DualUpsell>unsafeCast(this));
    }
  }
}
