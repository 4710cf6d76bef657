/*
 * Injects TodayActivity's dependencies once its context becomes available, by getting the
 * TodayActivity injector from the activity's component.
 */
package com.cyrazo.android.home.home;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.cyrazo.android.activity.CoziBaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_TodayActivity extends CoziBaseActivity {
  private boolean injected = false;

  Hilt_TodayActivity() {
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

  @Override
  protected void inject() {
    // The flag keeps repeated context callbacks or direct inject calls from injecting twice.
    if (!injected) {
      injected = true;
      ((TodayActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectTodayActivity(UnsafeCasts.<TodayActivity>unsafeCast(this));
    }
  }
}
