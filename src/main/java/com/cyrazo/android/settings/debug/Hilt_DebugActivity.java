/*
 * Base class for DebugActivity that injects its fields once a context is available. The
 * constructor registers a listener that calls inject(). inject() casts this activity to its
 * component holder, takes the component as a DebugActivity_GeneratedInjector and injects itself.
 */
package com.cyrazo.android.settings.debug;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.cyrazo.android.activity.CoziBaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_DebugActivity extends CoziBaseActivity {
  private boolean injected = false;

  Hilt_DebugActivity() {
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

  @Override
  protected void inject() {
    // The flag turns repeated calls, from the listener or elsewhere, into no-ops, so the fields
    // are set only once.
    if (!injected) {
      injected = true;
      ((DebugActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.<Object>unsafeCast(this)).generatedComponent()).injectDebugActivity(UnsafeCasts.<DebugActivity>unsafeCast(this));
    }
  }
}
