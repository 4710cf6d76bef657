/*
 * Adapts the Compose three-day grid to IComposeCalendarView, so calendar code can read and set
 * dates on it as on the other pages. Every getter and setter forwards to ThreeDayViewModel, and
 * onResume pulls the active date from CalendarViewModel into it.
 */
package com.cyrazo.android.home.calendar.threeday

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import com.cyrazo.android.home.calendar.CalendarViewModel
import com.cyrazo.android.home.calendar.threeday.interfaces.IComposeCalendarView
import java.util.Date

/**
 * The three-day page of the calendar: a Compose grid over ThreeDayViewModel (scoped to this
 * fragment) that shares its active date with the activity's CalendarViewModel.
 */
class ThreeDayFragment : Fragment(), IComposeCalendarView {
    /**
     * Built without locking, so it must only be read from one thread. It feeds the store, extras
     * and factory of viewModel below.
     */
    private val owner = lazy(LazyThreadSafetyMode.NONE, ViewModelStoreOwnerProducer(ViewModelOwnerProducer(this)))

    val viewModel: ThreeDayViewModel by createViewModelLazy(
        ThreeDayViewModel::class,
        ViewModelStoreProducer(owner),
        ViewModelExtrasProducer(null, owner),
        ViewModelFactoryProducer(this, owner)
    )

    val activityViewModel: CalendarViewModel by createViewModelLazy(
        CalendarViewModel::class,
        ActivityViewModelStoreProducer(this),
        ActivityViewModelExtrasProducer(null, this),
        ActivityViewModelFactoryProducer(this)
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                ThreeDayContent(this@ThreeDayFragment).Content()
            }
        }
    }

    /**
     * Opens on the date the other views left active, and picks up a changed day or 12/24-hour
     * setting.
     */
    override fun onResume() {
        super.onResume()
        viewModel.setToday()
        viewModel.setActiveDateFromFragment(activityViewModel.activeDate)
    }

    override val activeDate: Date
        get() = viewModel.activeDate

    override val lastVisibleDate: Date
        get() = viewModel.lastVisibleDate

    override val firstVisibleDate: Date
        get() = viewModel.firstVisibleDate

    override fun setActiveDate(date: Date, doScroll: Boolean) {
        viewModel.setActiveDateFromFragment(date)
    }

    override fun setActiveDateRequest(date: Date?) {
        // A null request is ignored and keeps the current active date.
        date?.let { viewModel.setActiveDateFromFragment(it) }
    }

    override fun shouldShowInlineAds(): Boolean {
        // Always false, so this page never asks for inline ads.
        return false
    }

    override fun updateActiveElements() {
        // Only today is recomputed; the active date is left as it is.
        viewModel.setToday()
    }

    override fun closeFloatingActionMenu() {
        viewModel.closeFloatingActionMenu()
    }
}
