/*
 * Performs member injection for the lists activity once, as soon as the activity has a context.
 * The constructor registers a context-available listener, and that listener calls inject().
 * inject() gets the component from the activity itself and passes the activity to
 * injectListsActivity.
 */
package com.cyrazo.android.home.lists;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;



import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ListsActivity extends BaseMembershipNavigationActivity {
  /**
   * Set before the injector call, so any later call to inject() does nothing.
   */
  private boolean injected = false;

  Hilt_ListsActivity() {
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
      ((ListsActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.<Object>unsafeCast(this)).generatedComponent()).injectListsActivity((ListsActivity) UnsafeCasts.<Object>unsafeCast(this));
    }
  }
}
