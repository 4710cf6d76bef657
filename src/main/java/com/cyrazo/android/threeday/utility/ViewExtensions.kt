/*
 * Sets a lock icon on the tab when the view can't be accessed, and returns the tab either way.
 */
package com.cyrazo.android.threeday.utility

import com.cyrazo.android.R
import com.google.android.material.tabs.TabLayout

fun setTabIcon(canAccessView: Boolean, tab: TabLayout.Tab) : TabLayout.Tab {
    if (!canAccessView) {
        return tab.setIcon(R.drawable.lock_white)
    }
    return tab
}
