/*
 * Arranges field injection for ThemePickerActivity. The constructor registers a listener that
 * calls inject once a Context is available, and inject fetches the activity's component and asks
 * it to fill the activity's fields.
 */
package com.cyrazo.android.purchase.theme;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.cyrazo.android.activity.CoziBaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ThemePickerActivity extends CoziBaseActivity {
  /**
   * Guards inject so that repeated calls, from the listener or from elsewhere, perform the
   * injection only once.
   */
  private boolean injected = false;

  Hilt_ThemePickerActivity() {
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
    if (!injected) {
      injected = true;
      ((ThemePickerActivity_GeneratedInjector) UnsafeCasts.<GeneratedComponentManagerHolder>unsafeCast(this).generatedComponent()).injectThemePickerActivity(UnsafeCasts.<ThemePickerActivity>unsafeCast(this));
    }
  }
}
