package com.cyrazo.android.util

import android.app.Activity
import android.view.View
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.cyrazo.android.data.ClientConfigurationProvider

/**
 * Colours the status bar like the title bar of the current cobrand.
 */
fun setStatusBarColor(activity: Activity) {
    val window = activity.window
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = ClientConfigurationProvider.getInstance(activity).titleBarColor
}

/**
 * Pads the view by the system bars, so a layout drawn edge to edge keeps its content clear of
 * them.
 */
fun setInsets(view: View) {
    ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        insets
    }
}
