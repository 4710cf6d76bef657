/*
 * Builds and refreshes one Compose state holder per day for a window of consecutive days beginning
 * at start. The init block seeds an empty day for every date, then poll repeatedly fetches each
 * day's calendar items and sorts them into all-day or timed events. It lays both kinds out, then
 * writes a day's state only when the rebuilt day differs from the stored one, so unchanged days do
 * not recompose. eventMap lets a multi-day all-day event be shared by the days of one pass and
 * keeps interaction sources stable across passes; stop clears it and releases the polling flag.
 */
package com.cyrazo.android.home.calendar.threeday.data

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.data.CalendarProvider
import com.cyrazo.android.home.calendar.threeday.enums.DurationType
import com.cyrazo.android.home.calendar.threeday.enums.EventType
import com.cyrazo.android.home.calendar.threeday.interfaces.IAllDayGridEvent
import com.cyrazo.android.home.calendar.threeday.interfaces.IAttendees
import com.cyrazo.android.home.calendar.threeday.interfaces.IDay
import com.cyrazo.android.home.calendar.threeday.interfaces.IRegularGridEvent
import com.cyrazo.data.model.CalendarItem
import com.cyrazo.data.model.Day
import com.cyrazo.data.model.HouseholdMember
import com.cyrazo.data.util.DateUtils
import com.cyrazo.data.util.LogUtils
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlinx.coroutines.delay

private const val LOG_TAG = "WeekEntity"

/**
 * As a data class, equality and hashCode use only the constructor properties, never dayMap or
 * eventMap; end defaults to daysInWindow days after start, e.g. start plus 7 days, and is the
 * limit every event end is clipped to.
 */
data class WeekEntity(val daysInWindow: Int = 7,
                      val maxHoursForRegularEvent: Int = 24,
                      val start: Date,
                      val end: Date = DateUtils.getDatePlusDays(start, daysInWindow),
                      val use24HourFormat: Boolean,
                      val calendarProvider: CalendarProvider,
                      val accountPersonProvider: AccountPersonProvider) {

    /**
     * Keys are the dates made by DateUtils.getDatePlusDays(start, i); since Date equality is exact
     * to the millisecond, getDay finds a stored state only for a date built the same way.
     */
    private val dayMap: MutableMap<Date, MutableState<IDay>> =
        Collections.synchronizedMap(mutableMapOf())

    /**
     * Holds the latest all-day event built for each item id; it is not cleared between passes,
     * only in stop, so getEventInteraction can hand an id the same interaction source pass after
     * pass.
     */
    private val eventMap: MutableMap<String, IAllDayGridEvent> =
        Collections.synchronizedMap(mutableMapOf())

    /** Ids of the all-day events built in the current pass; only these are reused by its later days. */
    private val eventsOfThisPass: MutableSet<String> = mutableSetOf()

    /**
     * Set by the first poll and reset only by stop; until stop runs, any further call to poll
     * returns at once, even after the first poll has finished.
     */
    private val polling: AtomicBoolean = AtomicBoolean(false)

    init {
        // Seeding every date before the first poll means getDay returns a stored, observable state
        // for each day of the window instead of a throwaway one.
        for (i in 0 until daysInWindow) {
            val date = DateUtils.getDatePlusDays(start, i)!!
            dayMap[date] = mutableStateOf(
                DayEntity(date)
            )
        }
    }

    /**
     * Scans attendees in order, stopping just after the first all-members entry. For [A, B, All,
     * C] it stops with i = 3, a count of Integer.MAX_VALUE, three colours and the name of the All
     * entry. The name is always that of the last attendee examined, and at most four colours are
     * kept.
     */
    private fun parseAttendees(calendarItem: CalendarItem): IAttendees {
        val colorArray: MutableList<Int> = mutableListOf()
        var allHouseholdMembers = false
        var numberOfAttendees = 0
        var name = ""
        var i = 0
        while (!allHouseholdMembers && i < calendarItem.attendees.size) {
            val householdMember = calendarItem.attendees[i] as HouseholdMember
            name = householdMember.name
            if (householdMember is com.cyrazo.data.model.old.HouseholdMember.AllHouseholdMember) {
                allHouseholdMembers = true
                numberOfAttendees = Integer.MAX_VALUE
            } else {
                numberOfAttendees += 1
            }
            if (colorArray.size < 4) {
                colorArray.add(accountPersonProvider.getColorForMember(householdMember))
            }
            i += 1
        }

        return AttendeesEntity(colorArray.toList(), numberOfAttendees, i, name)
    }

    fun isPrevStart(date: Date): Boolean {
        // isPrevStart and isNextStart pass the same two dates to DateUtils.subtractDays in
        // opposite orders and compare the result with daysInWindow.
        val daysBetween: Int = DateUtils.subtractDays(start, date)
        return daysBetween == daysInWindow
    }

    fun isNextStart(date: Date): Boolean {
        val daysBetween: Int = DateUtils.subtractDays(date, start)
        return daysBetween == daysInWindow
    }

    /**
     * stop polling
     */
    fun stop() {
        eventMap.clear()
        polling.set(false)
    }

    /**
     * poll events for the given window, trigger recomposition if needed
     */
    suspend fun poll(hourHeightInDp: Double,
                     hourWidthInDp: Double,
                     eventTitleInDp: Double,
                     eventAttendeeDotInDp: Double,
                     eventAttendeeTextInDp: Double,
                     pollCount: Int,
                     filteredHouseholdMember: HouseholdMember?) {
        // getAndSet checks and claims the flag in one atomic step, so two callers racing here
        // cannot both start the loop.
        if (polling.getAndSet(true)) {
            return
        }

        LogUtils.d(LOG_TAG, "start polling for window with start date $start")

        var count = 0
        var nonAllOldHouseholdMember = filteredHouseholdMember
        do {
            eventsOfThisPass.clear()
            val newDayList = mutableListOf<IDay>()
            for (i in 0 until daysInWindow) {
                val date = DateUtils.getDatePlusDays(start, i)

                val oldDay = calendarProvider.getDay(
                    date,
                    nonAllOldHouseholdMember, CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API, false
                )

                val allDayEvents: MutableList<IAllDayGridEvent> = mutableListOf()
                val regularEvents: MutableList<IRegularGridEvent> = mutableListOf()
                mapEvents(
                    oldDay, allDayEvents, date, hourHeightInDp, hourWidthInDp, eventTitleInDp,
                    eventAttendeeDotInDp, eventAttendeeTextInDp, regularEvents)

                /** All Day Events **/
                allDayEvents.sort()
                var prevOffset = 0
                // Each event's offset search starts at the larger of its index and one past the
                // previous event's maxOffset. If the first event ends with maxOffset 2, the second
                // starts at max(3, 1) = 3.
                allDayEvents.forEachIndexed { index, event ->
                    event.findMaxOffset(max(prevOffset, index))
                    prevOffset = event.maxOffset + 1
                }

                /** Regular Events **/
                /** condense into clusters - group the events by the items that can't overlap event width **/
                regularEvents.sort()
                val eventGroups = mutableListOf<RegularGridEventGroupEntity>()
                // Because regularEvents is sorted first, each event is offered only to the newest
                // group; if that group's insert refuses it, a fresh group is opened and the event
                // goes there.
                for (event in regularEvents) {
                    if (eventGroups.isEmpty()
                            || !eventGroups[eventGroups.size - 1].insert(event)) {
                        eventGroups.add(RegularGridEventGroupEntity())
                        eventGroups[eventGroups.size - 1].insert(event)
                    }
                }

                /** now use the groups to sort larger widths if possible **/
                regularEvents.clear()
                for (eventGroup in eventGroups) {
                    /** for each reference, check if it can have a column edge moved **/
                    for (i in 0 until eventGroup.verticallyLinkedArray.size) {
                        var event: IRegularGridEvent? = eventGroup.verticallyLinkedArray[i] as IRegularGridEvent?
                        while (event != null) {
                            eventGroup.expand(event, i)
                            regularEvents.add(event)
                            event = event.eventPositionedAboveInEventCluster
                        }
                    }
                }//for eventGroups

                newDayList += DayEntity(
                    date!!,
                    allDayEvents.toList(),
                    regularEvents.toList()
                )
            } // for window

            // This runs only after every day of the window is built, and each day is rebuilt with
            // addSpacersToAllDayEvents before it is compared with the stored state using DayEntity
            // equality.
            for (newDay in newDayList) {
                val day = newDay.getDate()
                val mappedAllDayEvents = newDay.addSpacersToAllDayEvents()
                val regularEvents = newDay.getRegularEvents()
                val newDay = DayEntity(day, mappedAllDayEvents, regularEvents)
                val oldDay = getDay(newDay.getDate()).value
                /** determine whether the contents of newDay matches oldDay, and if not then
                 * trigger recomposition **/
                if (newDay != oldDay) {
                    LogUtils.d(LOG_TAG, "not equal, update for date ${newDay.getDate()}")
                    // Assigning to the MutableState is what notifies Compose readers of that day,
                    // so skipping equal days avoids needless recomposition.
                    getDay(newDay.getDate()).value = newDay
                } else {
                    LogUtils.d(LOG_TAG, "equal, skip date ${newDay.getDate()}")
                }
            }

            // The delay follows every pass, the last included, and the do-while runs at least
            // once. So pollCount 3 gives three passes and 15 s of delay, and pollCount 0 still
            // gives one pass.
            count += 1
            delay(5000)
        } while (count < pollCount)
    }

    /**
     * Birthdays and meals always become all-day events and are rebuilt for every day. Other items
     * become all-day events when all-day on that date or longer than maxHoursForRegularEvent, and
     * timed events otherwise. All-day spans are clipped to the window: an item running from two
     * days before start to three days after end gets logical bounds start and end.
     */
    private fun mapEvents(oldDay: Day,
                          allDayEvents: MutableList<IAllDayGridEvent>,
                          date: Date,
                          hourHeightInDp: Double,
                          hourWidthInDp: Double,
                          eventTitleInDp: Double,
                          eventAttendeeDotInDp: Double,
                          eventAttendeeTextInDp: Double,
                          regularEvents: MutableList<IRegularGridEvent>) {
        oldDay.calendarItems.forEach { item ->
            if (item.isBirthday) {
                val event = AllDayGridEventEntity(
                    mName = item.birthdayDetails.mDetails.name + "'s Birthday",
                    mEventId = item.id,
                    mEventType = EventType.Birthday,
                    mLogicalStartDateInMs = DateUtils.laterDate(start, item.startDateTime).time,
                    mLogicalEndDateInMs = DateUtils.earlierDate(end, item.endDateTime).time,
                    mInteraction = getEventInteraction(item.id),
                    mBirthdayAttendee = item.birthdayDetails.mDetails.householdMember ?: ""
                )
                allDayEvents.add(event)
                eventMap[item.id] = event
            } else if (item.isMeal) {
                val event = AllDayGridEventEntity(
                    mName = item.plannedMealItemDetails.mDetails.mealType.displayString +
                            ": " + item.description,
                    mEventId = item.id,
                    mEventType = EventType.Meal,
                    mLogicalStartDateInMs = DateUtils.laterDate(start, item.startDateTime).time,
                    mLogicalEndDateInMs = DateUtils.earlierDate(end, item.endDateTime).time,
                    mInteraction = getEventInteraction(item.id)
                )
                allDayEvents.add(event)
                eventMap[item.id] = event
            } else {
                val allDay = item.isAllDay(date)
                val longerThanThreshold = item.isLongerThanThreshold(
                    date,
                    maxHoursForRegularEvent
                )
                if (allDay || longerThanThreshold) {
                    // An all-day or long event spanning several days is built once per pass and
                    // reused from eventMap for the pass's other days; its description is therefore
                    // taken from the first date it was built for. Each pass builds it anew, so
                    // edits show.
                    val event = eventMap[item.id]
                    if (event != null && item.id in eventsOfThisPass) {
                        allDayEvents.add(event)
                    } else {
                        // Even when rebuilt, the event asks getEventInteraction before eventMap is
                        // overwritten, so it inherits the interaction source of the previous
                        // pass's entry for the same id.
                        val newEvent = AllDayGridEventEntity(
                            mName = item.getAllDayDescription(
                                use24HourFormat,
                                date
                            ),
                            mEventId = item.id,
                            mEventType = EventType.Event,
                            mLogicalStartDateInMs = DateUtils.laterDate(start, item.startDateTime).time,
                            mLogicalEndDateInMs = DateUtils.earlierDate(end, item.endDateTime).time,
                            mInteraction = getEventInteraction(item.id),
                            mAttendeeCount = parseAttendees(item).numberOfAttendeesForSortingTheEvent()
                        )
                        allDayEvents.add(newEvent)
                        eventMap[item.id] = newEvent
                        eventsOfThisPass.add(item.id)
                    }
                } else {
                    // Duration and start time are worked out for this date alone, and getDateType
                    // gets false, so the weekday rules there never apply to these events.
                    regularEvents.add(
                        RegularGridEventEntity(
                            mItemTitle = item.description,
                            mItemId = item.id,
                            mDurationInMinutes = item.durationOnDateInMinutes(date),
                            mItemStartTimeInMs = item.getStartTimeForDate(date).time,
                            mItemType = getDateType(item, date, false),
                            mItemAttendees = parseAttendees(item),
                            mGridHourHeight = hourHeightInDp,
                            mGridHourWidth = hourWidthInDp,
                            mTitleHeight = eventTitleInDp,
                            mAttendeeDotHeight = eventAttendeeDotInDp,
                            mAttendeeTextHeight = eventAttendeeTextInDp
                        )
                    )
                }
            }
        }
    }

    /**
     * An unknown date gets a new holder that is not stored in dayMap, so each such call returns a
     * different holder and nothing reads values written into it.
     */
    fun getDay(date: Date): MutableState<IDay> {
        var state = dayMap[date]
        if (state == null) {
            LogUtils.e(LOG_TAG, "polling new state for day $date")
        }
        return state ?: mutableStateOf(DayEntity(date))
    }

    /**
     * Only ids cached as AllDayGridEventEntity reuse a source; timed events never enter eventMap,
     * so each call for one of them creates a new source.
     */
    fun getEventInteraction(eventId: String): MutableInteractionSource {
        var interaction = (eventMap[eventId] as? AllDayGridEventEntity)?.mInteraction
        if (interaction == null) {
            LogUtils.d(LOG_TAG, "return new source for event $eventId")
            interaction = MutableInteractionSource()
        } else {
            LogUtils.d(LOG_TAG, "return cached source for event $eventId")
        }
        return interaction
    }

    /**
     * Compares the item's start, truncated to its day, with displayDate, so displayDate must
     * itself fall at the start of a day to match. The end is tested against displayDate plus one
     * day. With the flag false: starts that day and runs past it gives StartsOnDate; starts that
     * day and ends within it gives StartsAndEndsOnDate; starts earlier and runs past gives
     * Default; starts earlier and ends within gives EndsOnDate.
     */
    private fun getDateType(calItem: CalendarItem, displayDate: Date,
                            isAllOrMultiDayEvent: Boolean): DurationType {
        val startDate = DateUtils.truncateToDay(calItem.startDateTime)
        val endAfterDemarcationDate = calItem.endDateTime.after(
            DateUtils.getDatePlusDays(
                displayDate,
                1
            )
        )
        // the day of week (1 == SUNDAY, 7 == SATURDAY) is only considered for all-day or multi-day events
        var dayofweek = 0
        // With the flag true, the weekday changes some results. On Saturday, an item starting that
        // day and running past it gives StartsAndEndsOnDate, and one that started earlier gives
        // EndsOnDate. On Sunday, an item that started earlier gives StartsOnDate if it runs past
        // the day, and StartsAndEndsOnDate otherwise.
        if (isAllOrMultiDayEvent) {
            val cal: Calendar = Calendar.getInstance()
            cal.time = displayDate ?: Date()
            dayofweek = cal.get(Calendar.DAY_OF_WEEK)
        }
        if (startDate == displayDate) {
            return if (endAfterDemarcationDate) {
                if (dayofweek === Calendar.SATURDAY) {
                    DurationType.StartsAndEndsOnDate
                } else DurationType.StartsOnDate
            } else DurationType.StartsAndEndsOnDate
        }
        return if (endAfterDemarcationDate) {
            when (dayofweek) {
                Calendar.SUNDAY -> DurationType.StartsOnDate
                Calendar.SATURDAY -> DurationType.EndsOnDate
                else -> DurationType.Default
            }
        } else {
            if (dayofweek === Calendar.SUNDAY) {
                DurationType.StartsAndEndsOnDate
            } else DurationType.EndsOnDate
        }
    }
}
