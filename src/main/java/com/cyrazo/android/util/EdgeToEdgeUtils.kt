package com.cyrazo.android.util

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Keeps a screen's content clear of the system bars when the app draws edge to edge: the layout
 * is padded by the bars' insets.
 */
fun setInsets(layout: View) {
    ViewCompat.setOnApplyWindowInsetsListener(layout) { view, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        WindowInsetsCompat.CONSUMED
    }
}

/**
 * Gives the status bar dark icons on the app's light title area.
 */
fun setStatusBarColor(activity: Activity) {
    WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        .isAppearanceLightStatusBars = true
}
