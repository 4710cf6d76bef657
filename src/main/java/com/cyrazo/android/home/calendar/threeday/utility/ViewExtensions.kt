/*
 * Returns the tab unchanged when access is allowed. Otherwise it first puts the lock drawable on
 * the tab.
 */
package com.cyrazo.android.home.calendar.threeday.utility

import com.cyrazo.android.R
import com.google.android.material.tabs.TabLayout

fun setTabIcon(canAccessView: Boolean, tab: TabLayout.Tab): TabLayout.Tab {
    return if (!canAccessView) {
        tab.setIcon(R.drawable.lock_white)
    } else tab
}
