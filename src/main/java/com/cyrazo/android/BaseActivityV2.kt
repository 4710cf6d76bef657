/*
 * Sets the status bar colour, but only below Android 15.
 */
package com.cyrazo.android

import android.os.Build
import android.view.Window

@Suppress("DEPRECATION")
fun setStatusBarColor(window: Window, color: Int) {
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        window.statusBarColor = color
    }
}
