/*
 * Wraps three View-layer calls of newer Android versions: hiding or showing the action bar,
 * setting a view's alpha, and turning on a WebView's overview mode.
 */
package com.ralnoro.ia.android.sdk;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

/**
 * The calls of API 11 and later that {@link Honeycomb} hands on; only created where those APIs exist.
 */
class HoneycombProxy {

  /** Shows or hides the activity's action bar; false when the activity has none. */
  boolean showActionBar(Activity activity, boolean showBar) {
    ActionBar actionBar = activity.getActionBar();
    // getActionBar is null under a theme without an action bar.
    if (actionBar == null) return false;
    if (showBar) actionBar.show(); else actionBar.hide();
    return true;
  }

  void setViewAlpha(View view, float alpha) {
    view.setAlpha(alpha);
  }

  void setLoadWithOverviewMode(WebView view) {
    view.getSettings().setLoadWithOverviewMode(true);
  }
}
