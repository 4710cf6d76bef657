package com.cyrazo.android.threeday.data

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.data.CalendarProvider
import com.cyrazo.data.model.CalendarItem
import com.cyrazo.data.model.Day
import com.cyrazo.data.model.HouseholdMember
import com.cyrazo.android.threeday.enums.EventType
import com.cyrazo.android.threeday.interfaces.IAllDayGridEvent
import com.cyrazo.android.threeday.interfaces.IAttendees
import com.cyrazo.android.threeday.interfaces.IDay
import com.cyrazo.android.threeday.interfaces.IRegularGridEvent
import com.cyrazo.android.util.DateUtils
import com.cyrazo.android.util.LogUtils
import java.util.Collections
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlinx.coroutines.delay

private const val LOG_TAG = "WeekEntity"
/**
 * Holds the day states for a window of [daysInWindow] consecutive days beginning at [start]
 * and polls the calendar provider to refresh them.
 */
data class WeekEntity(
    val daysInWindow: Int = 7,
    val maxHoursForRegularEvent: Int = 24,
    val start: Date,
    val end: Date = DateUtils.getDatePlusDays(start, daysInWindow),
    val use24HourFormat: Boolean,
    // providers
    val calendarProvider: CalendarProvider,
    val accountPersonProvider: AccountPersonProvider
) {
    /**
     * Both maps are synchronized because poll, getDay and stop may be called from different
     * coroutines.
     */
    private val dayMap = Collections.synchronizedMap(hashMapOf<Date, MutableState<IDay>>())
    private val eventMap = Collections.synchronizedMap(hashMapOf<String, IAllDayGridEvent>())
    private val polling = AtomicBoolean(false)

    init {
        // map all days regardless of if we got the actual events for that day or not.
        for (i in 0..<daysInWindow) {
            val date = DateUtils.getDatePlusDays(start, i)
            val day = DayEntity(date)
            dayMap[date] = mutableStateOf<IDay>(day)
        }
    }

    private fun parseAttendees(item: CalendarItem): IAttendees {
        var allAttendee = false
        var numberOfAttendees = 0
        var firstAttendeeName = ""
        var index = 0
        val colors: MutableList<Int> = mutableListOf()
        while (!allAttendee && index < item.attendees.size) {
            var householdMember = item.attendees[index]
            firstAttendeeName = householdMember.name

            if (householdMember is com.cyrazo.data.model.HouseholdMember.AllHouseholdMember) {
                allAttendee = true
                // An all-household attendee ends the loop and sets the count to Int.MAX_VALUE, so
                // such events sort as having the most attendees.
                numberOfAttendees = Int.MAX_VALUE
            } else {
                numberOfAttendees++
            }

            // At most four colors are collected, however many attendees there are.
            if (colors.size < 4) {
                colors.add(accountPersonProvider.getColorForMember(householdMember))
            }
            index++
        }

        // index is the number of attendees examined, which stops at the first all-household
        // member, so it can be smaller than the attendee list.
        return AttendeesEntity(colors.toList(), numberOfAttendees, index, firstAttendeeName)
    }

    fun isPrevStart(date: Date): Boolean {
        // True when date lies exactly daysInWindow days before start, i.e. it is the start of the
        // previous window.
        return DateUtils.subtractDays(start, date) == daysInWindow
    }

    fun isNextStart(date: Date): Boolean {
        return DateUtils.subtractDays(date, start) == daysInWindow
    }

    fun stop() {
        // Clearing the cache means the next poll builds new all day events and new interaction
        // sources.
        eventMap.clear()
        polling.set(false)
    }

    suspend fun poll(
        hourHeightInDp: Double,
        hourWidthInDp: Double,
        eventTitleInDp: Double,
        eventAttendeeDotInDp: Double,
        eventAttendeeTextInDp: Double,
        pollCount: Int,
        filteredHouseholdMember: HouseholdMember?
    ) {
        // getAndSet makes the check-and-claim atomic, so concurrent callers of poll return at once
        // and only one loop runs per window; stop() clears the flag, though a running loop still
        // finishes its remaining iterations.
        if (polling.getAndSet(true)) {
            // already polling
            return
        }
        LogUtils.d(LOG_TAG, "start polling for window with start date $start")

        var counter = 0
        do {
            val days = mutableListOf<IDay>()
            for (i in 0..<daysInWindow) {
                val date = DateUtils.getDatePlusDays(start, i)
                // first get the calendar items for the date
                val day = calendarProvider.getDay(
                    date,
                    filteredHouseholdMember,
                    CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API,
                    false
                )
                // next map the events from the provider to the lists used to build the day entity for the date
                val allDayEvents = mutableListOf<IAllDayGridEvent>()
                // regular events.
                val regularEvents = mutableListOf<IRegularGridEvent>()
                mapEvents(
                    day, allDayEvents, date, hourHeightInDp, hourWidthInDp, eventTitleInDp,
                    eventAttendeeDotInDp, eventAttendeeTextInDp, regularEvents
                )

                // SETUP allDayEvents start
                // Sort all day events
                allDayEvents.sort()

                // Find index and stacked position of all day events
                val numberOfAllDayEvents = allDayEvents.size
                var previousMaxOffset = 0
                for (eventIndex in 0..<numberOfAllDayEvents) {
                    val event = allDayEvents[eventIndex]
                    // An all day event's row offset is at least its index in the sorted list and
                    // at least one past the previous event's max offset. For example, if event 0
                    // ends up with maxOffset 2, event 1 searches from max(3, 1) = 3, so later
                    // events never share a row with earlier ones.
                    event.findMaxOffset(max(previousMaxOffset, eventIndex))
                    previousMaxOffset = event.maxOffset + 1
                }
                // SETUP allDayEvents end

                // SETUP regularEvents start
                // Sort regular events
                regularEvents.sort()

                // Start clustering regular events
                val allRegularEventsGroups = mutableListOf<RegularGridEventGroupEntity>()
                for (event in regularEvents) {
                    // Events arrive sorted, so each one is only tried against the most recent
                    // group; if that group rejects it, a new group is started and the event
                    // becomes its first member.
                    if (allRegularEventsGroups.isEmpty() || !allRegularEventsGroups.get(allRegularEventsGroups.size - 1)
                            .insert(event)
                    ) {
                        val group = RegularGridEventGroupEntity()
                        allRegularEventsGroups.add(group)
                        group.insert(event)
                    }
                }
                // The list is reused to collect events again in the order they are walked from the
                // groups, so every event is added back exactly once after being expanded.
                regularEvents.clear()

                // Find the max stacked position of all regular events
                allRegularEventsGroups.forEach { eventGroup ->
                    val groupLength: Int = eventGroup.verticallyLinkedArray.size
                    for (i1 in 0..<groupLength) {
                        var calendarGridEvent = eventGroup.verticallyLinkedArray[i1]
                        // Each slot of verticallyLinkedArray heads a chain linked through
                        // eventPositionedAboveInEventCluster; the whole chain is expanded using
                        // the slot index i1 as its column.
                        while (calendarGridEvent != null) {
                            eventGroup.expand(calendarGridEvent, i1)
                            regularEvents.add(calendarGridEvent)
                            calendarGridEvent = calendarGridEvent.eventPositionedAboveInEventCluster
                        }
                    }
                }
                // SETUP regularEvents end

                // create day entity immutably to be used to replace the copy in the store, if needed.
                val dayEntity =
                    DayEntity(date, allDayEvents.toList(), regularEvents.toList())
                days.add(dayEntity)
            }

            // validation of days against stored days (do it validate against state so that we do not have to bubble up changes for days that did not change)
            days.forEach { day ->
                val date = day.date
                // we must set the spacers before we compare days.
                val refreshedDay = DayEntity(date, day.addSpacersToAllDayEvents(), day.regularEvents)
                // A new value is assigned only when the day differs, so observers of days whose
                // content did not change are not notified.
                if (refreshedDay != getDay(day.date)
                        .value
                ) {
                    LogUtils.d(LOG_TAG, "not equal, update for date ${day.date}")
                    val state = this.getDay(day.date)
                    state.value = refreshedDay
                } else {
                    LogUtils.d(LOG_TAG, "equal, skip date ${day.date}")
                }
            }
            counter++
            delay(5_000)
        } while (counter < pollCount)
    }


    private fun mapEvents(
        day: Day,
        allDayEvents: MutableList<IAllDayGridEvent>,
        date: Date,
        hourHeightInDp: Double,
        hourWidthInDp: Double,
        eventTitleInDp: Double,
        eventAttendeeDotInDp: Double,
        eventAttendeeTextInDp: Double,
        regularEvents: MutableList<IRegularGridEvent>
    ) {
        day.calendarItems.forEach { item ->
            when {
                /*
                 all day events are cached so that their interaction source is reused on the next poll.
                 */
                item.isBirthday -> {
                    val title = item.birthdayDetails.mDetails.name + "'s Birthday"
                    val id = item.id
                    val eventType = EventType.Birthday
                    val startInMillis =
                        DateUtils.laterDate(start, item.startDateTime).time
                    val endMillis =
                        DateUtils.earlierDate(end, item.endDateTime).time

                    val event = AllDayGridEventEntity(
                        title,
                        id,
                        eventType,
                        startInMillis,
                        endMillis,
                        mInteraction = getEventInteraction(item.id),
                        householdMember = item.birthdayDetails.mDetails.householdMember
                            ?: ""
                    )
                    allDayEvents.add(event)
                    // Birthday and meal events are rebuilt on every poll but keep the cached
                    // interaction source through getEventInteraction; the map entry is replaced
                    // each time.
                    eventMap[item.id] = event
                }

                item.isMeal -> {
                    val title = item.plannedMealItemDetails.mDetails.mealType.displayString + ": " + item.description
                    val id = item.id
                    val eventType = EventType.Meal
                    val startInMillis =
                        DateUtils.laterDate(start, item.startDateTime).time
                    val endMillis =
                        DateUtils.earlierDate(end, item.endDateTime).time

                    val event = AllDayGridEventEntity(
                        title,
                        id,
                        eventType,
                        startInMillis,
                        endMillis,
                        mInteraction = getEventInteraction(item.id)
                    )
                    allDayEvents.add(event)
                    eventMap[item.id] = event
                }
                // all day or long events are cached, regular events are always created anew
                else -> {
                    val allDayEvent = item.isAllDay(date)
                    val longerThanThreshold =
                        item.isLongerThanThreshold(date, maxHoursForRegularEvent)
                    // Events spanning the whole day or longer than maxHoursForRegularEvent hours
                    // go in the all day row; only the first object built is reused, so later
                    // changes to the item are not picked up until stop() clears the cache.
                    if (allDayEvent || longerThanThreshold) {
                        // re-use existing object for all day events
                        val event = eventMap[item.id]
                        if (event != null) {
                            allDayEvents.add(event)
                        } else {
                            val title = item.getAllDayDescription(use24HourFormat, date)
                            val id = item.id
                            val eventType = EventType.Event
                            val startInMillis =
                                DateUtils.laterDate(start, item.startDateTime).time
                            val endMillis =
                                DateUtils.earlierDate(end, item.endDateTime).time

                            val attendees =
                                parseAttendees(item)
                            val event = AllDayGridEventEntity(
                                title,
                                id,
                                eventType,
                                startInMillis,
                                endMillis,
                                mInteraction = getEventInteraction(item.id),
                                totalAttendees = attendees.numberOfAttendeesForSortingTheEvent()
                            )
                            allDayEvents.add(event)
                            eventMap[item.id] = event
                        }
                    } else {
                        // Regular events are rebuilt on every poll, since their layout depends on
                        // the dp sizes passed in.
                        val description = item.description
                        val id = item.id
                        val totalMinutes = item.durationOnDateInMinutes(date)
                        val startTime = item.getStartTimeForDate(date).time

                        val durationType = item.getDateType(date, false)
                        val attendees =
                            parseAttendees(item)
                        val event = RegularGridEventEntity(
                            description, id, totalMinutes, startTime, durationType,
                            attendees, hourHeightInDp, hourWidthInDp, eventTitleInDp,
                            eventAttendeeDotInDp, eventAttendeeTextInDp
                        )
                        regularEvents.add(event)
                    }
                }
            }
        }
    }

    fun getDay(date: Date): MutableState<IDay> {
        val state = dayMap[date]
        if (state == null) {
            LogUtils.e(LOG_TAG, "polling new state for day $date")
        }
        // A date outside the window gets a fresh state that is not stored, so assignments to it
        // are not kept by this entity.
        return state ?: mutableStateOf<IDay>(DayEntity(date))
    }

    fun getEventInteraction(eventId: String): MutableInteractionSource {
        // Only AllDayGridEventEntity instances hold a reusable source; any other entry or a
        // missing id yields a new MutableInteractionSource.
        val dateHolder = eventMap[eventId] as? AllDayGridEventEntity
        return dateHolder?.mInteraction?.also {
            LogUtils.d(LOG_TAG, "return cached source for event $eventId")
        } ?: run {
            LogUtils.d(LOG_TAG, "return new source for event $eventId")
            MutableInteractionSource()
        }
    }
}
