/*
 * Injects EditCalendarItemActivity's dependencies once the activity first has a context. The
 * constructor registers a context-available listener, and that listener calls inject. inject reads
 * the component from this activity as a GeneratedComponentManagerHolder and passes the activity to
 * its injectEditCalendarItemActivity.
 */
package com.cyrazo.android.home.calendar;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.cyrazo.android.activity.CoziBaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class Hilt_EditCalendarItemActivity extends CoziBaseActivity {
  private boolean injected = false;

  Hilt_EditCalendarItemActivity() {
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
    // The flag limits the injection to one run, however often inject is called, whether by the
    // listener or by other callers.
    if (!injected) {
      injected = true;
      ((EditCalendarItemActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.<Object>unsafeCast(this)).generatedComponent()).injectEditCalendarItemActivity(UnsafeCasts.<EditCalendarItemActivity>unsafeCast(this));
    }
  }
}
