/*
 * Inflates the week layout, wires its date header into the CalendarListViewWeek, and keeps that
 * list. onResume and refresh push the active date and data changes to it until the view is
 * destroyed.
 */
package com.cyrazo.android.home.calendar.week

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import com.cyrazo.android.R
import com.cyrazo.android.home.calendar.CalendarViewModel
import com.cyrazo.android.home.calendar.month.view.CalendarListViewWeek

/**
 * The week (agenda) page of the calendar: a list of days under a header with the active date.
 */
class WeekViewFragment : Fragment() {
    private val calendarViewModel: CalendarViewModel by createViewModelLazy(
        CalendarViewModel::class,
        ActivityViewModelStoreProvider(this),
        ActivityViewModelExtrasProvider(null, this),
        ActivityViewModelFactoryProvider(this)
    )

    var calendarView: CalendarListViewWeek? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.calendar_week_fragment, container, false)
        // requireViewById throws if the layout lacks the id, so a layout mismatch fails here
        // instead of as a null later.
        val list = ViewCompat.requireViewById<CalendarListViewWeek>(view, R.id.week_list)
        list.setupHeaderView(ViewCompat.requireViewById(view, R.id.week_date_header))
        calendarView = list
        return view
    }

    /**
     * The page opens on the date the other views left active.
     */
    override fun onResume() {
        super.onResume()
        calendarView?.setActiveDateRequest(calendarViewModel.activeDate)
    }

    override fun onDestroyView() {
        // Cleared so onResume and refresh become no-ops without a view.
        calendarView = null
        super.onDestroyView()
    }

    fun refresh() {
        calendarView?.notifyDataSetChanged()
    }
}
