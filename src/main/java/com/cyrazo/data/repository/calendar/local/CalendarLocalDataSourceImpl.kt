/*
 * Stores calendar data as RestRow records through RestRowDao and reads it back as lists of events
 * grouped by date. Writes turn entities into Gson JSON: a month becomes day rows plus item rows,
 * and pending create requests become CREATE rows with generated ids. Reading runs in two nested
 * stages. It first maps day ids to dates for the requested range and observes those day rows. It
 * then takes the event ids found in them, observes those event rows and passes per-date lists to
 * onUpdate.
 */
package com.cyrazo.data.repository.calendar.local

import com.cyrazo.data.model.Model
import com.cyrazo.data.model.calendar.CalendarEventEntity
import com.cyrazo.data.model.calendar.CalendarMonthEntity
import com.cyrazo.data.model.calendar.day.CalendarDayEntity
import com.cyrazo.data.model.calendar.day.CalendarMultiDayItemEntity
import com.cyrazo.data.model.calendar.enums.ItemType
import com.cyrazo.data.model.calendar.enums.RecurrenceType
import com.cyrazo.data.model.calendar.enums.toItemType
import com.cyrazo.data.repository.cache.ResourceState.ChangeType
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.LogUtils
import com.cyrazo.data.util.addDays
import com.cyrazo.data.util.inclusiveCountOfRecurrences
import com.cyrazo.database.dao.RestRowDao
import com.cyrazo.database.model.RestRow
import com.cyrazo.network.model.calendar.item_v2004.request.CalendarRequestDto
import com.google.gson.Gson
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest

class CalendarLocalDataSourceImpl @Inject constructor(
    private val uuidGenerator: Model.UUIDGenerator,
    private val gson: Gson,
    private val restRowDao: RestRowDao
) : CalendarLocalDataSource {

    override suspend fun getCalendarData(year: String, month: String): CalendarMonthEntity {
        return CalendarMonthEntity()
    }

    /**
     * Only requests with a non-null create action produce a row, because mapNotNull drops the
     * rest. Each row's id is a fresh uuid, and the same uuid is written into the serialized create
     * action so the stored JSON and the row id agree.
     */
    suspend fun saveUncommittedCalendarChanges(changes: List<CalendarRequestDto>) {
        val restRows = changes.mapNotNull { calendarRequest: CalendarRequestDto ->
            calendarRequest.create?.let { createAction ->
                val uuid = uuidGenerator.uuid.toString()
                RestRow(
                    id = uuid,
                    changeType = ChangeType.CREATE.toString(),
                    lastLocalUpdate = System.currentTimeMillis().toInt(),
                    dataType = CoziDataType.CALENDAR_ITEM.toString(),
                    data = gson.toJson(
                        calendarRequest.copy(
                            create = createAction.copy(
                                id = uuid
                            )
                        )
                    )
                )
            }
        }
        restRowDao.insertRows(restRows)
    }

    /**
     * Builds every day and item row for the month first, then inserts them in one call.
     */
    suspend fun saveMonthData(data: CalendarMonthEntity) {
        restRowDao.insertRows(getRowsFromEvents(data))
    }

    /**
     * Suspends for as long as the DAO flows emit. onUpdate may fire many times, once per emission
     * of the inner event-row flow.
     */
    override suspend fun fetchEvents(
        dateTimeOfFirstDay: Long,
        dateTimeOfLastDay: Long,
        includeBirthdays: Boolean,
        onUpdate: (Map<Long, List<CalendarEventEntity>>) -> Unit
    ) {
        // first request all the day ids needed to make the calendar
        val dayIdToDate = HashMap<String, Date>()
        // The day ids must exist before the query, since they are its only filter.
        populateDayIdMap(dayIdToDate, dateTimeOfFirstDay, dateTimeOfLastDay, includeBirthdays)
        // With collectLatest, a new day-row emission cancels the running inner event collection
        // and starts a new one built from the new day rows.
        restRowDao.collectDataWithDataTypeAndIds(
            CoziDataType.CALENDAR_DAY.toString(),
            dayIdToDate.keys.toList()
        ).collectLatest { dayRowFlow ->
            // then collect the event rows for the event ids found in the day rows
            val eventIdToDayEntities = HashMap<String, List<CalendarDayEntity>>()
            // The argument is evaluated before the query, so eventIdToDayEntities is filled before
            // populateDateMap reads it.
            restRowDao.collectDataWithDataTypeAndIds(
                CoziDataType.CALENDAR_ITEM.toString(),
                createCalendarEventIdList(dayRowFlow, eventIdToDayEntities) // also populates eventIdToDayEntities
            ).collectLatest { eventRowFlow ->
                // get or create a list of events for a date
                val dateToEvents = HashMap<Long, List<CalendarEventEntity>>()
                populateDateMap(eventRowFlow, eventIdToDayEntities, dayIdToDate, dateToEvents)
                // send off the update package (sorted)
                onUpdate(dateToEvents.mapValues { (_, events) ->
                    events.sortedBy(CalendarEventEntity::getStartDateTime)
                })
            }
        }
    }

    /**
     * dayMap lives outside flatMap, so it keeps growing across days. Each day's batch also holds a
     * row for every day key mapped so far, carrying that key's items up to that point.
     */
    private fun getRowsFromEvents(monthEntity: CalendarMonthEntity): List<RestRow> {
        val dayMap = HashMap<String, CalendarDayEntity>()
        // days maps a day key to its day items, and items maps an item id to its event. A day item
        // whose id has no event in items is skipped.
        return monthEntity.days.flatMap {
            // iterate through each day
            val monthList = it.value.mapNotNull { day ->
                // iterate through each day item
                monthEntity.items[day.id]?.let { eventEntity ->
                    // iterate through each event item
                    val isBirthday = eventEntity.itemType?.toItemType() == ItemType.birthday
                    // birthdays are keyed by the month-only day string and marked yearly
                    val dayMapKey = if (isBirthday) {
                        // Birthday items are keyed by monthOnlyWithSpaceToString of the parsed day
                        // key, which is the same format populateDayIdMap uses for birthday
                        // lookups.
                        DateFormats.monthOnlyWithSpaceToString(DateFormats.yearMonthFromString(it.key)).orEmpty()
                    } else {
                        it.key
                    }
                    // item created so add day item to its respective day in the day map
                    val dayEntity = (dayMap[dayMapKey] ?: CalendarDayEntity())
                    val listOfDayItems = dayEntity
                        .dayItems
                        .toMutableList()
                        .apply { add(day) }
                    // isBirthdayDay takes the flag of the last item added under this key.
                    dayMap[dayMapKey] = dayEntity.copy(
                        id = dayMapKey,
                        dayItems = listOfDayItems.toList(),
                        isBirthdayDay = isBirthday
                    )

                    // for the event item create a row if it has an id
                    eventEntity.id?.let { eventId ->
                        RestRow(
                            id = eventId,
                            changeType = ChangeType.NONE.toString(),
                            lastLocalUpdate = System.currentTimeMillis().toInt(),
                            dataType = when (isBirthday) {
                                // The row type follows isBirthday, so birthday events are stored
                                // under BIRTHDAY_ITEM rather than CALENDAR_ITEM.
                                true -> CoziDataType.BIRTHDAY_ITEM
                                false -> CoziDataType.CALENDAR_ITEM
                            }.toString(),
                            data = gson.toJson(eventEntity)
                        )
                    }
                }
            }.toMutableList()

            // all the days need to be rows
            monthList.addAll(dayMap.values.map { dayEntity: CalendarDayEntity ->
                RestRow(
                    id = dayEntity.id,
                    changeType = ChangeType.NONE.toString(),
                    lastLocalUpdate = System.currentTimeMillis().toInt(),
                    dataType = CoziDataType.CALENDAR_DAY.toString(),
                    data = gson.toJson(dayEntity)
                )
            })
            return@flatMap monthList.toList()
        }
    }

    /**
     * Registers each day in the inclusive range under its yearMonthToString key and, with
     * birthdays on, also under its month-only key, both pointing to that day's Date. For example,
     * a first and last day two days apart gives daysToGet 3, with i = 0, 1 and 2.
     */
    private fun populateDayIdMap(dayIdToDate: HashMap<String, Date>, dateTimeOfFirstDay: Long, dateTimeOfLastDay: Long, includeBirthdays: Boolean) {
        val dayStart = Date(dateTimeOfFirstDay)
        val dayEnd = Date(dateTimeOfLastDay)
        val daysToGet = dayStart.inclusiveCountOfRecurrences(dayEnd, RecurrenceType.Daily)
        var startDate: Date
        var keyString: String
        for (i in 0 until daysToGet) {
            startDate = dayStart.addDays(i)
            if (includeBirthdays) {
                keyString = DateFormats.monthOnlyWithSpaceToString(startDate).orEmpty()
                // If two days in the range produce the same month-only key, the later day
                // overwrites the earlier one.
                dayIdToDate[keyString] = startDate
            }
            keyString = DateFormats.yearMonthToString(startDate).orEmpty()
            dayIdToDate[keyString] = startDate
        }
    }

    /**
     * Parses each day row and returns the ids of all its items in order. An item found on several
     * day rows appears once per row.
     */
    private fun createCalendarEventIdList(dayRowFlow: List<RestRow>, eventIdToDayEntities: HashMap<String, List<CalendarDayEntity>>): List<String> {
        val eventIds = ArrayList<String>()
        dayRowFlow.forEach { dayRow ->
            gson.fromJson(dayRow.data, CalendarDayEntity::class.java).let { calendarDayEntity: CalendarDayEntity ->
                calendarDayEntity.dayItems.map { calendarDayItemEntity ->
                    val multiDayEntity = calendarDayItemEntity.multiday ?: CalendarMultiDayItemEntity(startDay = calendarDayEntity.id)
                    // Each stored copy holds only this one item, so a later firstOrNull gets the
                    // right multiday.
                    val newCalendarDayEntity = calendarDayEntity.copy(dayItems = listOf(calendarDayItemEntity.copy(multiday = multiDayEntity)))
                    // Appends rather than replaces, so an item present on three day rows ends up
                    // with three entries.
                    val listOfDays = eventIdToDayEntities[calendarDayItemEntity.id]?.plus(newCalendarDayEntity) ?: listOf(newCalendarDayEntity)
                    eventIdToDayEntities[calendarDayItemEntity.id] = listOfDays
                    calendarDayItemEntity.id
                }.let(eventIds::addAll)
            }
        }
        return eventIds
    }

    /**
     * For each event row, finds its day entities and files a copy of the event under each matching
     * date. That copy's day is set to the multiday startDay. Events whose id has no day entities
     * are skipped without a log.
     */
    private fun populateDateMap(eventRowFlow: List<RestRow>, eventIdToDayEntities: HashMap<String, List<CalendarDayEntity>>, dayIdToDate: HashMap<String, Date>, dateToEvents: HashMap<Long, List<CalendarEventEntity>>) {
        eventRowFlow.map { eventRow: RestRow ->
            val eventEntity = gson.fromJson(eventRow.data, CalendarEventEntity::class.java)
            eventIdToDayEntities[eventEntity.id]?.map { foundDayEntity: CalendarDayEntity ->
                val day = dayIdToDate[foundDayEntity.id]
                if (day != null) {
                    val multiday = foundDayEntity.dayItems.firstOrNull()?.multiday
                    if (multiday != null) {
                        addEventToDate(
                            dateToEvents,
                            day,
                            eventEntity.copy(
                                day = multiday.startDay
                            )
                        )
                    } else {
                        LogUtils.d(LOG_TAG, "missing multiday for day id ${foundDayEntity.id}")
                    }
                } else {
                    LogUtils.d(LOG_TAG, "missing date for day id ${foundDayEntity.id}")
                }
            }
        }
    }

    /**
     * Keys by epoch millis of the Date and builds a new list with the event appended, replacing
     * the map value.
     */
    private fun addEventToDate(dateToEvents: HashMap<Long, List<CalendarEventEntity>>, date: Date, eventEntityOnDay: CalendarEventEntity) {
        val key = date.time
        val list = dateToEvents[key]?.plus(eventEntityOnDay) ?: listOf(eventEntityOnDay)
        // Logs the whole list for the date each time one event is added.
        LogUtils.d(LOG_TAG, "${DateFormats.yearMonthToString(date)} has events ${list.joinToString { it.description ?: "" }}")
        dateToEvents[key] = list
    }

    companion object {
        private const val LOG_TAG = "CalendarLocalDataSourceImpl"
    }
}
