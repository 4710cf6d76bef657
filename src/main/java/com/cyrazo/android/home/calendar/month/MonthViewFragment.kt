/*
 * Hosts the month grid inside a ViewPager. The grid is inflated once per view and handed to
 * MonthViewPagerAdapter. setupPager builds that adapter for the day count in CalendarViewModel and
 * jumps to the starting page. refresh either rebuilds the adapter when the day count no longer
 * matches or only redraws the grid. onDestroyView drops every view reference, after which the
 * public methods do nothing or return defaults.
 */
package com.cyrazo.android.home.calendar.month

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.viewpager.widget.ViewPager
import com.cyrazo.android.R
import com.cyrazo.android.home.calendar.CalendarViewModel
import com.cyrazo.android.home.calendar.month.view.CalendarListViewMonth

/**
 * The month page of the calendar: one month grid shared by the pages of a pager that shifts the
 * visible week days (three pages for a seven-day week, eight for a two-day week).
 */
class MonthViewFragment : Fragment() {
    private val calendarViewModel: CalendarViewModel by createViewModelLazy(
        CalendarViewModel::class,
        ActivityViewModelStoreProvider(this),
        ActivityViewModelCreationExtrasProvider(null, this),
        ActivityViewModelFactoryProvider(this)
    )

    var calendarView: CalendarListViewMonth? = null
        private set
    private var pager: ViewPager? = null
    private var pagerAdapter: MonthViewPagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.calendar_month_fragment, container, false)
        // No parent here: the pager adapter, not this layout, decides where the grid sits.
        calendarView = inflater.inflate(R.layout.calendar_month_list, null, false) as CalendarListViewMonth
        pager = view.findViewById(R.id.month_pager)
        setupPager()
        return view
    }

    /**
     * The pager's pages depend on the days shown per week, so it is rebuilt when that changes.
     */
    private fun setupPager() {
        val monthList = calendarView ?: return
        val daysInWeek = calendarViewModel.daysInWeek
        // The old adapter clears its views before the new one takes the same grid.
        pagerAdapter?.clearViews()
        val adapter = MonthViewPagerAdapter(daysInWeek, monthList)
        pagerAdapter = adapter
        pager?.adapter = adapter
        // With seven days the middle page shows the week unshifted; with two days the page is
        // the first shown day plus one.
        pager?.setCurrentItem(if (daysInWeek == 7) 1 else calendarViewModel.twoDayOffset + 1, false)
    }

    override fun onResume() {
        super.onResume()
        calendarView?.setActiveDateRequest(calendarViewModel.activeDate)
    }

    override fun onDestroyView() {
        pagerAdapter?.clearViews()
        pagerAdapter = null
        pager = null
        calendarView = null
        super.onDestroyView()
    }

    fun getFirstDayShift(): Int {
        // Falls back to 0 once the view is destroyed or the grid has no adapter.
        return calendarView?.monthAdapter?.firstDayShift ?: 0
    }

    fun refresh() {
        val adapter = pagerAdapter ?: return
        // A page count that differs from the expected one means daysInWeek changed since setup. An
        // adapter built for 7 days has 3 pages, so switching to 2 days expects 8 and rebuilds.
        if (adapter.count != (if (calendarViewModel.daysInWeek == 7) 3 else 8)) {
            setupPager()
        } else {
            calendarView?.notifyDataSetChanged()
        }
    }
}
