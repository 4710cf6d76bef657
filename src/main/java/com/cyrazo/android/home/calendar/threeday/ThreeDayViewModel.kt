package com.cyrazo.android.home.calendar.threeday

import android.app.Application
import android.text.format.DateFormat
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.data.CalendarProvider
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.home.calendar.threeday.data.WeekEntity
import com.cyrazo.android.home.calendar.threeday.interfaces.IDay
import com.cyrazo.data.model.HouseholdMember
import com.cyrazo.data.util.DateUtils
import com.cyrazo.data.util.LogUtils
import java.util.Collections
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

private const val LOG_TAG = "ThreeDayViewModel"

class ThreeDayViewModel(application: Application) : AndroidViewModel(application) {

    private var calendarProvider: CalendarProvider = CalendarProvider.getInstance(application)
    private var accountPersonProvider: AccountPersonProvider = AccountPersonProvider.getInstance(application)
    private var clientConfigurationProvider: ClientConfigurationProvider = ClientConfigurationProvider.getInstance(application)

    // Number of days we want to appear on the screen, and the total number of scrollable days.
    // The day count is capped at Int.MAX_VALUE, with today placed in the middle so the user
    // can scroll both forward and backward.
    private val numDays = 3
    private val daysCount = Int.MAX_VALUE
    /**
     * Int.MAX_VALUE / 2 puts today at the centre of the index space, so roughly a billion days can
     * be scrolled either way before an index runs past either end.
     */
    private val todayIdx = daysCount / 2 // This will always be 1073741823

    // Used to trigger events if the date has ticked, the rest of the app has to observe this!
    private val _today = mutableStateOf(DateUtils.getUncachedToday())
    val today: State<Date> get() = _today

    // This should be a memory flag, collect on the other side if it is set and flush if so
    private val _skipAnimateScroll = MutableStateFlow(false)
    val skipAnimateScroll: StateFlow<Boolean> get() = _skipAnimateScroll

    // These are kind of the same thing, except that we update the IDX BY the DATE. So we
    // need an active date index that can stay up to date with the activeDate index.
    private var _activeDateIdx :Int = todayIdx
    /**
     * It starts at today so that it matches the starting index todayIdx.
     */
    private var _activeDate : Date = _today.value

    // Refresh control - look at this as a "touch state"
    private val _refreshCtr = MutableStateFlow(0)
    val refreshCtr: StateFlow<Int> = _refreshCtr

    private val _closedFloatingMenu = MutableStateFlow(false)
    val closedFloatingMenu : StateFlow<Boolean> = _closedFloatingMenu

    // Keep track of the percentage of the day that the UI should vertically scroll to;
    // starts at the current time and is updated when an event's date is made active
    private val _percentOfDayToVerticallyScroll = MutableStateFlow(DateUtils.percentOfDateCompleted(Date()))
    val percentOfDayToVerticallyScroll: StateFlow<Double> get() = _percentOfDayToVerticallyScroll

    // Retrieve the titleBarColor for determining the text colors
    val titleBarColor:Int get() = clientConfigurationProvider.titleBarColor

    // We want to poll data from a window, as you'd do in a traditional list view;
    // as well, we want to keep things simple, so the window can have this format
    private val windowMap : MutableMap<Date, WeekEntity> = Collections.synchronizedMap(HashMap())

    /**
     * The labels start at 1 AM and end with 12 AM, in the same order as the 24-hour list, so both
     * lists can be read by the same index.
     */
    private val twelveHourFormats = listOf(
        "1 AM", "2 AM", "3 AM", "4 AM", "5 AM", "6 AM", "7 AM", "8 AM", "9 AM", "10 AM", "11 AM",
        "12 PM", "1 PM", "2 PM", "3 PM", "4 PM", "5 PM", "6 PM", "7 PM", "8 PM", "9 PM", "10 PM", "11 PM", "12 AM")

    // For 24 hour users
    private val twentyFourHourFormats = listOf(
        "1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00", "8:00", "9:00", "10:00", "11:00",
        "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00", "0:00")

    private val _currentHourFormats = mutableStateOf(twelveHourFormats)
    val currentHourFormats : State<List<String>> get() = _currentHourFormats

    // Public access to the active visible date position in the calendar
    val activeDate: Date get() = _activeDate
    val activeDateIdx: Int get() = _activeDateIdx

    // Public accessors to the number of visible days in the window returned to the frontend
    val visibleDayCount: Int get() = numDays
    val totalDayCount: Int get() = daysCount

    // Public accessors for visible date range
    val firstVisibleDate: Date get() = _activeDate
    /**
     * The last visible day is numDays - 1 days after the active one. With three days and the
     * active date on Monday, this gives Wednesday.
     */
    val lastVisibleDate: Date get() = DateUtils.getDatePlusDays(_activeDate, (numDays - 1))

    // Record any household filter that had been set, later poll existing WeekEntities to recache
    private var filteredHouseholdMember: HouseholdMember? = null

    // ------ Magnetizing ------
    //
    // Here we rely heavily on the way LazyList works, and you need to understand how
    // half-hidden items are counted in this list when developing additional features
    // or trying to grok how this particular stuff works.
    //
    // We use this utility function to magnetize to the closest item's starting edge
    // after the user finishes scrolling the list, and calculate the amount of scroll
    // that the list needs to move from the item that is the current "first visible item".
    //
    // The first visible item value can often be in the middle - which we want to align
    // with the starting edge of the list.

    // Total viewport width divided by visible day count - for magnetizing size
    fun magnetize(lazyListState: LazyListState): Float
    {
        // Calculate the size of each day by dividing the total calendar width by number visible days
        val dayWidthPx : Int = lazyListState.layoutInfo.viewportSize.width/numDays
        // Should we advance one full day's view, or go back to the current first item?
        val advanceDay = lazyListState.firstVisibleItemScrollOffset > dayWidthPx / 2
        // Snap forward only when more than half of the first item is scrolled out. Example: a
        // 900px viewport gives 300px days, so an offset of 160 advances and an offset of 140
        // stays.
        val finalVisibleDayIdx = lazyListState.firstVisibleItemIndex + (if (advanceDay) 1 else 0)
        // The pixels still needed to bring the next item's leading edge flush with the viewport
        // start. With a 300px day and a 160 offset this is 140.
        val finalScrollOffset = dayWidthPx - lazyListState.firstVisibleItemScrollOffset

        // we get our distance traveled value using either the distance OR the remainder of the one!
        return if (lazyListState.firstVisibleItemIndex == finalVisibleDayIdx)
            (lazyListState.firstVisibleItemScrollOffset * -1).toFloat()
        else
            finalScrollOffset.toFloat()
    }

    // Helper function - given a scroll idx, return the date.
    fun getDateFromScrollIdx(scrollIdx:Int) : Date {
        // We get today's date plus the offset of the idx from today's idx
        return DateUtils.getDatePlusDays(today.value, scrollIdx - todayIdx)
    }

    private fun setActiveDate(date: Date) {
        LogUtils.d(LOG_TAG,"set active date to $date")
        _activeDate = date
        // Get the total number of days separating today and the new visibleDate; add that to todayIdx.
        _activeDateIdx = DateUtils.subtractDays(date, _today.value) + todayIdx
    }

    fun setActiveDateFromComposable(scrollIdx: Int) {
        // Given the scroll index, find its date relative to today and set as active date
        val platformDate = getDateFromScrollIdx(scrollIdx)

        LogUtils.d(LOG_TAG,"setting active date to $platformDate with scrollIdx $scrollIdx")

        setActiveDate(platformDate)
    }

    fun setActiveDateFromFragment(date:Date){
        // This goes skipAnimate
        setActiveDate(date)
        // Jumps that start outside the list scroll without animation. The flag stays set until
        // resetSkipAnimate clears it.
        _skipAnimateScroll.value = true
    }

    fun setActiveDateAndEvent(startDateTime:Long){
        val dateDt = Date(startDateTime)
        // The day is truncated for the active date and its index. The full timestamp is kept so
        // the vertical scroll can reflect the event's time of day.
        val truncateDt = DateUtils.truncateToDay(Date(startDateTime))
        // This demands skip animate scroll when the date advances
        setActiveDate(truncateDt)
        // Setting the flag before the scroll percentage means collectors see skip-animate already
        // on when they react to the new position.
        _skipAnimateScroll.value = true

        // Set the event offset so the event time appears near the top of the calendar.
        val hourOffset = DateUtils.percentOfDateCompleted(dateDt)
        // Holds the fraction of the day elapsed at the event start. An event at 6:00 gives 0.25,
        // going by the function's name.
        _percentOfDayToVerticallyScroll.value = hourOffset
    }

    fun resetSkipAnimate() {
        _skipAnimateScroll.value = false
    }

    fun getBirthdayColor(attendee:String): Int {
        // find the color to use for the particular event attendee from our cached household roster
        val member = accountPersonProvider.getMember(attendee)
        return member?.let {
            // Members that aren't found fall back to darkTeal.
            accountPersonProvider.getColorForMember(it)
        } ?: DarkTeal.toArgb()
    }

    fun setToday() {
        // Get the current day
        val uncachedToday = DateUtils.getUncachedToday()

        // Set the today-date for the Calendar UI to reference, but ONLY if it has changed;
        // the change in value triggers view updates.
        if(_today.value.time != uncachedToday.time) {
            // Assigning only when the millisecond value differs avoids recompositions when the day
            // has not changed.
            _today.value = uncachedToday
        }

        // Check for 24 hour format settings, regardless of if the day changed,
        // and set the update on the weeks to recompose
        val use24HourFormat = DateFormat.is24HourFormat(getApplication())
        // Each entry is replaced with a copy rather than mutated. Replacing the value gives
        // observers a new instance to react to. Writing back an existing key keeps the map's size
        // and its set of keys the same.
        windowMap.entries.forEach {entry ->
            // Tell the weekentity to also refresh
            windowMap[entry.key] = entry.value.copy(use24HourFormat = use24HourFormat)
        }

        // Trigger refresh
        LogUtils.d(LOG_TAG,"today increments refreshCtr from ${refreshCtr.value} to ${refreshCtr.value + 1}")
        // The counter only ever grows. Observers react to the change itself, not to the number.
        _refreshCtr.value += 1

        // Change the global list of hour labels - important to check this here,
        // if the day has changed or not.
        if (use24HourFormat) _currentHourFormats.value = twentyFourHourFormats
        else _currentHourFormats.value = twelveHourFormats
    }

    // Used multiple places, simplify contract between front-end and back.
    fun updateDataOnWindow(dateTimeInMs:Long,
                           hourHeightInDp: Double,
                           hourWidthInDp: Double,
                           eventTitleInDp: Double,
                           eventAttendeeDotInDp: Double,
                           eventAttendeeTextInDp: Double) {

        // Polling data at the window level
        val startDate = DateUtils.truncateToWeek(Date(dateTimeInMs))

        LogUtils.d(LOG_TAG,"try polling for window with start date $startDate")

        // Polling runs on the IO dispatcher. If the week is not cached yet, nothing happens, so
        // getDay must have created the entry first.
        viewModelScope.launch(Dispatchers.IO) {
            // The household filter is read when the coroutine runs, not when it is launched.
            windowMap[startDate]?.poll(
                hourHeightInDp,
                hourWidthInDp,
                eventTitleInDp,
                eventAttendeeDotInDp,
                eventAttendeeTextInDp,
                2,
                filteredHouseholdMember)
        }
    }

    fun getDay(date:Date): State<IDay> {
        // Find the week the given date belongs to
        val startDate = DateUtils.truncateToWeek(date)

        // A week missing from the cache gets a new WeekEntity built with the current 12/24 hour
        // setting. It is stored straight away so later lookups and polling find the same instance.
        val weekEntity = windowMap[startDate] ?: WeekEntity(0, 0, startDate,null, DateFormat.is24HourFormat(getApplication()), calendarProvider, accountPersonProvider)
        windowMap[startDate] = weekEntity

        // Remove cached weeks that are neither this week nor the ones directly before or after it.
        val removeList = arrayListOf<Date>()
        // Only the current week and its immediate neighbours stay cached. Any other week is
        // collected first and removed afterwards, so the key set is not changed while it is being
        // iterated.
        windowMap.keys.iterator().forEach { window ->
            if(window.time != startDate.time &&
                !weekEntity.isNextStart(window) &&
                !weekEntity.isPrevStart(window))
                removeList.add(window)
        }

        // Turn off polling on the elements we don't want anymore.
        removeList.iterator().forEach { date ->
            windowMap.remove(date)?.stop()
        }

        // Returns state owned by the cached week. If the week is evicted later and then
        // re-created, callers need to fetch the day again.
        return weekEntity.getDay(date)
    }

    // Returns the cached interaction source for the event, or a new one
    // in case none is cached for the event's week.
    fun getEventInteraction(eventId: String, dateTimeInMs: Long) : MutableInteractionSource
    {
        // Get a date out of the dateTimeInMs
        val startDate = DateUtils.truncateToWeek(Date(dateTimeInMs))
        // If the week is not cached, or the event has no source, a new, uncached
        // MutableInteractionSource is returned on every call.
        return windowMap[startDate]?.getEventInteraction(eventId)?.let{ outSource ->
            LogUtils.d(LOG_TAG,"return cached source for event $eventId")
                outSource
        } ?: MutableInteractionSource().also {
            LogUtils.d(LOG_TAG,"return new source for event $eventId")
                it
        }
    }

    fun closeFloatingActionMenu()
    {
        _closedFloatingMenu.value = true
    }

    fun filterByHouseholdMember(filter: HouseholdMember?) {

        // do not update if the same member is installed
        if(filter == filteredHouseholdMember) return

        // poll update for all existing weeks to recache the event pool considering the filtered member
        filteredHouseholdMember = filter
        // Copying each week swaps in fresh instances so the UI recomposes. The new filter itself
        // is applied on the next poll, which passes filteredHouseholdMember.
        windowMap.entries.forEach { entry ->
            // Tell the weekentity to also refresh
            windowMap[entry.key] = entry.value.copy()
        }

        // Trigger refresh
        LogUtils.d(LOG_TAG,"filter increments refreshCtr from ${refreshCtr.value} to ${refreshCtr.value + 1}")
        _refreshCtr.value += 1
    }
}
