/*
 * Serves calendar data by forwarding most calls to a remote or a local data source, and keeps an
 * in-memory cache of three months: previous, current and next. loadThreeCalendarMonthEntities
 * fills that cache, and getEventsForDate reads only from it, so it returns an empty list until the
 * months are loaded. postCalendarData turns created, edited and deleted events into one batch of
 * request DTOs. It posts the batch for the month of the first item, and on success replaces the
 * cached month with the same start date. postCalendarItem attaches a generated recurrence rule to
 * the event before sending it.
 */
package com.cyrazo.data.repository.calendar

import com.cyrazo.data.model.calendar.CalendarEventEntity
import com.cyrazo.data.model.calendar.CalendarEventRecurrenceEntity
import com.cyrazo.data.model.calendar.CalendarMonthEntity
import com.cyrazo.data.model.calendar.birthday.BirthdayEntity
import com.cyrazo.data.model.calendar.enums.RecurrenceType
import com.cyrazo.data.model.calendar.enums.UpdateType
import com.cyrazo.data.model.calendar.item.CalendarRecurrenceEndEntity
import com.cyrazo.data.model.calendar.item.CalendarRecurrenceRuleEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.model.shared.ErrorType
import com.cyrazo.data.repository.calendar.extensions.getMonth
import com.cyrazo.data.repository.calendar.extensions.getYear
import com.cyrazo.data.repository.calendar.local.CalendarLocalDataSource
import com.cyrazo.data.repository.calendar.remote.CalendarRemoteDataSource
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.DateUtils
import com.cyrazo.data.util.getAbbreviation
import com.cyrazo.data.util.getZeroBasedDayOfWeek
import com.cyrazo.data.util.inclusiveCountOfRecurrences
import com.cyrazo.network.model.calendar.item_v2004.request.CalendarRequestDto
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import okhttp3.internal.toImmutableList

class CalendarRepositoryImpl @Inject constructor(
    private val calendarLocalDataSource: CalendarLocalDataSource,
    private val calendarRemoteDataSource: CalendarRemoteDataSource
) : CalendarRepository {

    /**
     * The three cached months start as default CalendarMonthEntity instances. They are replaced as
     * whole objects, never edited in place, by loadThreeCalendarMonthEntities and
     * postCalendarData.
     */
    private var currentMonthEvents: CalendarMonthEntity = CalendarMonthEntity()
    private var previousMonthEvents: CalendarMonthEntity = CalendarMonthEntity()
    private var forwardMonthEvents: CalendarMonthEntity = CalendarMonthEntity()

    override suspend fun getCalendarData(year: String, month: String): BaseResponse<CalendarMonthEntity> =
        calendarRemoteDataSource.getCalendarData(year, month)

    override suspend fun postCalendarData(
        createdEvents: List<CalendarEventEntity>,
        editedEvents: List<CalendarEventEntity>,
        deletedEvents: List<CalendarEventEntity>
    ): BaseResponse<CalendarMonthEntity> {
        val postData = compilePostData(
            createdEvents = createdEvents,
            editedEvents = editedEvents,
            deletedEvents = deletedEvents
        )
        // Only the first DTO decides the year and month sent with the whole batch, so all events
        // in one call are posted under that month.
        val calendarDay = setCalendarFromPostData(postData)
        val year = calendarDay.getYear()
        val month = calendarDay.getMonth()
        val response = calendarRemoteDataSource.postCalendarData(
            year = year,
            month = month,
            calendarUpdates = postData
        )
        // A failed post leaves the three cached months unchanged.
        if (response is BaseResponse.Error && response.code == ErrorType.GENERIC) {
            return response
        }
        if (response is BaseResponse.Success) {
            // The returned month is cached only if its startDate equals that of a cached month. If
            // several cached months share that startDate, only the first branch is replaced,
            // checked in the order previous, current, forward.
            when (response.data.startDate) {
                previousMonthEvents.startDate -> previousMonthEvents = response.data
                currentMonthEvents.startDate -> currentMonthEvents = response.data
                forwardMonthEvents.startDate -> forwardMonthEvents = response.data
            }
        }
        return response
    }

    override suspend fun postCalendarItem(
        event: CalendarEventEntity,
        updateType: UpdateType,
        recurrenceType: RecurrenceType
    ): BaseResponse<CalendarEventEntity> {
        // With RecurrenceType.None the event is sent unchanged. Otherwise the recurrence is
        // rebuilt from the event's day, and it becomes null when day is null.
        val eventProcessed: CalendarEventEntity = when (recurrenceType) {
            RecurrenceType.None -> event
            else -> event.copy(
                recurrence = event.day?.let {
                    CalendarEventRecurrenceEntity(
                        rules = initRecurrenceRule(
                            recurrenceType = recurrenceType,
                            start = it
                        )
                    )
                }
            )
        }
        // Sends through the data source's onboarding create call rather than createCalendarItem.
        return calendarRemoteDataSource.createOnBoardingCalendarItem(eventProcessed)
    }

    override suspend fun loadThreeCalendarMonthEntities(
        date: Date
    ): BaseResponse<out Any> {

        // The month and year are read before each shift. For January of year Y, current is January
        // Y, the -1 shift gives December of Y-1, and the +2 shift from there gives February of Y,
        // because Calendar.add carries the change into the year.
        val cal = Calendar.getInstance().apply { time = date }
        val currentMonth = cal.getMonth()
        val currentYear = cal.getYear()

        cal.add(Calendar.MONTH, PREVIOUS_MONTH)
        val previousMonth = cal.getMonth()
        val previousMonthYear = cal.getYear()

        // Adds 2 because the calendar now sits on the previous month, not the current one.
        cal.add(Calendar.MONTH, NEXT_MONTH_FROM_PREVIOUS_MONTH)
        val nextMonth = cal.getMonth()
        val nextMonthYear = cal.getYear()

        // The three requests run one after another, and each is awaited before the next starts.
        val response1: BaseResponse<out Any> = getCalendarData(
            year = currentYear,
            month = currentMonth
        )
        val response2: BaseResponse<out Any> = getCalendarData(
            year = previousMonthYear,
            month = previousMonth
        )
        val response3: BaseResponse<out Any> = getCalendarData(
            year = nextMonthYear,
            month = nextMonth
        )

        // Each successful month is cached on its own, so when one request fails the other months
        // are still updated.
        if (response1 is BaseResponse.Success) {
            currentMonthEvents = (response1 as BaseResponse.Success<CalendarMonthEntity>).data
        }
        if (response2 is BaseResponse.Success) {
            previousMonthEvents = (response2 as BaseResponse.Success<CalendarMonthEntity>).data
        }
        if (response3 is BaseResponse.Success) {
            forwardMonthEvents = (response3 as BaseResponse.Success<CalendarMonthEntity>).data
        }

        // Any single error is reported as a generic error, even though the months that succeeded
        // are already cached. When all three succeed, the current month's response is returned.
        return if (response1 is BaseResponse.Error || response2 is BaseResponse.Error || response3 is BaseResponse.Error) {
            BaseResponse.Error(ErrorType.GENERIC)
        } else {
            response1
        }
    }

    override suspend fun fetchEvents(
        dateTimeOfFirstDay: Long,
        dateTimeOfLastDay: Long,
        includeBirthdays: Boolean,
        onUpdate: (Map<Long, List<CalendarEventEntity>>) -> Unit
    ) {
        // Delegates to the local source, and the results come back through onUpdate rather than as
        // a return value.
        return calendarLocalDataSource.fetchEvents(
            dateTimeOfFirstDay = dateTimeOfFirstDay,
            dateTimeOfLastDay = dateTimeOfLastDay,
            includeBirthdays = includeBirthdays,
            onUpdate = onUpdate
        )
    }

    override suspend fun getBirthdays(): BaseResponse<BirthdayEntity> =
        calendarRemoteDataSource.fetchBirthdays()

    override suspend fun deleteCalendarItem(
        id: String,
        notifyPersons: List<String>,
        version: Int
    ): BaseResponse<*> = calendarRemoteDataSource.deleteCalendarItem(id, notifyPersons, version)

    override suspend fun createCalendarItem(
        event: CalendarEventEntity,
        notifyPersons: List<String>?
    ): BaseResponse<CalendarEventEntity> =
        calendarRemoteDataSource.createCalendarItem(event, notifyPersons)

    override suspend fun editCalendarItem(
        event: CalendarEventEntity,
        notifyPersons: List<String>?
    ): BaseResponse<CalendarEventEntity> =
        calendarRemoteDataSource.editCalendarItem(event, notifyPersons)

    override fun getEventsForDate(date: Date): List<CalendarEventEntity> {
        // The formatted date is used both as a key into each month's days map and to match each
        // item's day. The first month whose days contains the key supplies the events, checked in
        // the order current, previous, forward.
        val yearMonth = DateFormats.yearMonthToString(date)
        return when {
            currentMonthEvents.days.containsKey(yearMonth) -> {
                // items is a map, so the filter runs over its entries and only the values are
                // returned.
                currentMonthEvents.items.filter { it.value.day == yearMonth }.map { it.value }
            }

            previousMonthEvents.days.containsKey(yearMonth) -> {
                previousMonthEvents.items.filter { it.value.day == yearMonth }.map { it.value }
            }

            forwardMonthEvents.days.containsKey(yearMonth) -> {
                forwardMonthEvents.items.filter { it.value.day == yearMonth }.map { it.value }
            }

            else -> {
                emptyList()
            }
        }
    }

    /**
     * Builds the DTOs in a fixed order: all created events, then all edited, then all deleted.
     * Each DTO sets exactly one of create, edit or delete and leaves the other two null. The
     * result is an immutable copy of the list.
     */
    private fun compilePostData(
        createdEvents: List<CalendarEventEntity>,
        editedEvents: List<CalendarEventEntity>,
        deletedEvents: List<CalendarEventEntity>
    ): List<CalendarRequestDto> = mutableListOf<CalendarRequestDto>().apply {
        this.addAll(createdEvents
            .map {
                CalendarRequestDto(
                    itemType = it.itemType,
                    create = it.mapToRequest(),
                    edit = null,
                    delete = null
                )
            })

        this.addAll(editedEvents
            .map {
                CalendarRequestDto(
                    itemType = it.itemType,
                    create = null,
                    edit = it.mapToRequest(),
                    delete = null
                )
            })
        this.addAll(deletedEvents
            .map {
                CalendarRequestDto(
                    itemType = it.itemType,
                    create = null,
                    edit = null,
                    delete = it.mapToRequest()
                )
            })
    }.toImmutableList()

    /**
     * Starts from the current time, which is kept when the list is empty or when the first item's
     * startDay is missing or fails to parse. A later line would overwrite an earlier one, but DTOs
     * from compilePostData set only one of the three fields.
     */
    private fun setCalendarFromPostData(requestBody: List<CalendarRequestDto>): Calendar {
        val calendar = Calendar.getInstance()
        val firstItem = requestBody.firstOrNull()
        firstItem?.create?.startDay?.let { DateFormats.yearMonthFromString(it) }?.let { calendar.time = it }
        firstItem?.edit?.startDay?.let { DateFormats.yearMonthFromString(it) }?.let { calendar.time = it }
        firstItem?.delete?.startDay?.let { DateFormats.yearMonthFromString(it) }?.let { calendar.time = it }
        return calendar
    }

    private fun initRecurrenceRule(
        recurrenceType: RecurrenceType,
        start: String
    ): List<CalendarRecurrenceRuleEntity> {
        // Stays null when start does not parse, and the method then returns an empty list.
        var calendarRecurrenceRuleEntity: List<CalendarRecurrenceRuleEntity>? = null
        val startDate = DateFormats.yearMonthFromString(start)
        startDate?.let {
            // Recurrences end ten years after the start date. The !! throws if DateUtils returns
            // null.
            val endDate = DateUtils.getDatePlusYears(startDate, RECURRENCE_YEAR_OFFSET)!!
            // Counts the occurrences from start to end inclusive for the given type, and this
            // count becomes the rule's end condition.
            val count = startDate.inclusiveCountOfRecurrences(
                endDate = endDate,
                recurrenceType = recurrenceType
            )

            when (recurrenceType) {
                // Also gives an empty list through the fallback at the return. postCalendarItem
                // never passes None here, because it handles None before calling.
                RecurrenceType.None -> {
                    calendarRecurrenceRuleEntity = null
                }

                // Every rule built below uses interval 1 and the enum name as its frequency
                // string.
                RecurrenceType.Daily -> {
                    calendarRecurrenceRuleEntity = CalendarRecurrenceRuleEntity(
                        frequency = recurrenceType.name,
                        interval = 1,
                        end = CalendarRecurrenceEndEntity(count = count)
                    ).let {
                        listOf(it)
                    }
                }

                // byDay holds one weekday abbreviation, taken from the start date's zero-based
                // weekday and formatted with the US locale, so the text does not depend on the
                // device locale.
                RecurrenceType.Weekly -> {
                    calendarRecurrenceRuleEntity = CalendarRecurrenceRuleEntity(
                        frequency = recurrenceType.name,
                        interval = 1,
                        byDay = listOf(
                            getAbbreviation(
                                weekdayIndex = startDate.getZeroBasedDayOfWeek(),
                                locale = Locale.US
                            )
                        ),
                        end = CalendarRecurrenceEndEntity(count = count)
                    ).let {
                        listOf(it)
                    }
                }

                // Repeats on the start date's day of the month.
                RecurrenceType.Monthly -> {
                    calendarRecurrenceRuleEntity = CalendarRecurrenceRuleEntity(
                        frequency = recurrenceType.name,
                        interval = 1,
                        byMonthDay = listOf(DateUtils.getDayOfMonth(startDate)),
                        end = CalendarRecurrenceEndEntity(count = count)
                    ).let {
                        listOf(it)
                    }
                }

                // Pins both the month and the day of the start date, so the event repeats on the
                // same calendar date each year.
                RecurrenceType.Yearly -> {
                    calendarRecurrenceRuleEntity = CalendarRecurrenceRuleEntity(
                        frequency = recurrenceType.name,
                        interval = 1,
                        byMonth = listOf(DateUtils.getMonth(startDate) + 1), // zero based month
                        byMonthDay = listOf(DateUtils.getDayOfMonth(startDate)),
                        end = CalendarRecurrenceEndEntity(count = count)
                    ).let {
                        listOf(it)
                    }
                }
            }
        }
        // Falls back to an empty list for None or an unparseable start.
        return calendarRecurrenceRuleEntity ?: emptyList()
    }

    companion object {
        /**
         * Going back one month and then forward two lands on the month after the input date.
         */
        private const val PREVIOUS_MONTH = -1
        private const val NEXT_MONTH_FROM_PREVIOUS_MONTH = 2
        /**
         * Number of years a generated recurrence spans.
         */
        private const val RECURRENCE_YEAR_OFFSET = 10
    }
}
