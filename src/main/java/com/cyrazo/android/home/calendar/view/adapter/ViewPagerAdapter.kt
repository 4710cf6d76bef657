/*
 * Feeds a ViewPager2 one calendar fragment per CalendarViewType entry. It maps each page position
 * to a fragment that is created lazily and kept in a public property on the adapter.
 */
package com.cyrazo.android.home.calendar.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.cyrazo.android.home.calendar.month.MonthViewFragment
import com.cyrazo.android.home.calendar.threeday.ThreeDayFragment
import com.cyrazo.android.home.calendar.week.WeekViewFragment

class ViewPagerAdapter(val fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * Each fragment is built on first access, whether from createFragment or an outside caller,
     * and is then reused for the adapter's lifetime.
     */
    val monthViewFragment: MonthViewFragment by lazy { MonthViewFragment() }
    val threeDayFragment : ThreeDayFragment by lazy { ThreeDayFragment() }
    val weekViewFragment : WeekViewFragment by lazy { WeekViewFragment() }

    override fun getItemCount(): Int {
        // The page count follows the enum, so a new entry adds a page that falls to the else
        // branch until it is mapped.
        return CalendarViewType.entries.size
    }

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            // Positions match enum ordinals: 1 gives three-day, 2 gives month, and 0 (WeekView) or
            // any other value gives the week fragment.
            CalendarViewType.ThreeDayView.ordinal ->
                threeDayFragment
            CalendarViewType.MonthView.ordinal ->
                monthViewFragment
            else ->
                weekViewFragment
        }
    }
}
