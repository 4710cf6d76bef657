package com.ralnoro.ia.android.sdk;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

/**
 * Provides access to certain APIs that exist only in Honeycomb and later.
 * This class wraps those specific places where that API is essential.
 */
public class Honeycomb {
  private static HoneycombProxy proxy = getNewProxy();

  /**
   * ActionBar is used as a marker for API 11 and later. If the class is missing, proxy stays null
   * and every call below does nothing.
   */
  private static HoneycombProxy getNewProxy() {
    HoneycombProxy inst = null;
    try {
      Class.forName("android.app.ActionBar");
      inst = new HoneycombProxy();
    } catch (Exception exception) {
    }
    return inst;
  }

  protected static boolean running() {
    return proxy != null;
  }

  protected static boolean showActionBar(Activity activity, boolean showBar) {
    return running() ? proxy.showActionBar(activity, showBar) : false;
  }

  protected static void setViewAlpha(View view, float alpha) {
    if (running()) proxy.setViewAlpha(view, alpha);
  }

  protected static void setLoadWithOverviewMode(WebView view) {
    if (running()) proxy.setLoadWithOverviewMode(view);
  }
}
