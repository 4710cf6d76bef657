/*
 * Pads each screen layout by the system bars' insets and remembers the last insets for each
 * parent. A new layout attached to the same parent is then padded at once, without waiting for
 * insets that may not be sent again. The status-bar helper only switches the bar's icons to the
 * dark style.
 */
package com.cyrazo.android.util

import android.app.Activity
import android.view.View
import android.view.ViewParent
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnAttach
import java.util.WeakHashMap

/**
 * The insets last given to a screen's layout, by the view holding it (the window's content frame).
 */
private val contentInsets = WeakHashMap<ViewParent, WindowInsetsCompat>()

/**
 * Keeps a screen's content clear of the system bars when the app draws edge to edge: the layout
 * is padded by the bars' insets. The action bar's layout passes insets on only when they change,
 * so a layout that replaces an earlier one (a screen that rebuilds its content) is given the
 * insets its predecessor got as it is attached.
 */
fun setInsets(layout: View) {
    // Returning CONSUMED keeps the insets from reaching the layout's children, so they are not
    // padded a second time.
    ViewCompat.setOnApplyWindowInsetsListener(layout) { view, insets ->
        view.parent?.let { contentInsets[it] = insets }
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        WindowInsetsCompat.CONSUMED
    }
    // doOnAttach runs at once if the view is already attached; the parent's stored insets are
    // replayed through the listener above.
    layout.doOnAttach { view -> contentInsets[view.parent]?.let { ViewCompat.dispatchApplyWindowInsets(view, it) } }
}

/**
 * Gives the status bar dark icons on the app's light title area.
 */
fun setStatusBarColor(activity: Activity) {
    WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        .isAppearanceLightStatusBars = true
}
