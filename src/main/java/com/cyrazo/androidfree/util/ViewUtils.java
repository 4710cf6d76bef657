/*
 * Static Android helpers that check screen density, build a keyboard spacer view, lock an activity
 * to portrait, and read the content width of a PageLayout; the private constructor keeps the class
 * from being instantiated.
 */
package com.cyrazo.androidfree.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cyrazo.androidfree.widget.PageLayout;

public class ViewUtils {
  private ViewUtils() {
  }

  public static boolean isHdpi(Context context) {
    DisplayMetrics metrics = new DisplayMetrics();
    final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getMetrics(metrics);
    // True for high density and above, read from the default display's metrics.
    return DisplayMetrics.DENSITY_HIGH <= metrics.densityDpi;
  }

  public static View getSpacerViewToCompensateForKeyboard(PageLayout layout, Context c) {
    // Half the layout's screen height, truncated to an int; the 1-pixel-wide view uses
    // LinearLayout parameters, so it belongs in a LinearLayout parent.
    int spacerViewHeight = (int)layout.getScreenHeight() / 2;
    View v = new View(c);
    v.setLayoutParams(new LinearLayout.LayoutParams(1, spacerViewHeight));
    return v;
  }

  public static void lockScreenRotationInPortrait(Activity a) {
    // lock rotation in portrait for all screen sizes
    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  public static int getScreenWidth(PageLayout layout) {
    // A View reports width 0 until it has been laid out.
    return layout.getContentView().getWidth();
  }
}
