/*
 * Holds the form state for creating one calendar event during onboarding as a single EventUIState
 * in a StateFlow, which the screen observes through eventFlow. refreshData merges the family
 * members into that state and puts an extra "all members" row at index 0. updateUIState sends each
 * screen edit to a private updater, which replaces the state with a copy and recomputes the
 * warnings that depend on the edit. saveEvent validates the state, shows a spinner, maps the state
 * to a CalendarEventEntity and posts it through CalendarRepository; on success it calls the
 * caller's callback on mainDispatcher with a confirmation built from the same snapshot. Analytics
 * are tracked on construction, on a successful submit and from the two track methods.
 */
package com.cyrazo.android.onboarding.accountholder.events

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cyrazo.android.onboarding.OnboardingScreenType
import com.cyrazo.android.onboarding.accountholder.events.enums.DurationType
import com.cyrazo.android.onboarding.accountholder.events.enums.ReminderType
import com.cyrazo.android.onboarding.accountholder.events.enums.toReminderType
import com.cyrazo.android.onboarding.accountholder.shared.state.ColorState
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState
import com.cyrazo.data.analytics.OnboardingAnalytics
import com.cyrazo.data.model.Model
import com.cyrazo.data.model.calendar.CalendarEventEntity
import com.cyrazo.data.model.calendar.enums.UpdateType
import com.cyrazo.data.model.calendar.enums.toRecurrenceType
import com.cyrazo.data.model.calendar.item.CalendarReminderEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.calendar.CalendarRepository
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.DateUtils
import com.cyrazo.data.util.addHours
import com.cyrazo.data.util.inclusiveCountOfRecurrences

import java.util.Date

import javax.inject.Inject

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Title         Required
 * Start time    Required
 * End Time      Required
 * Attendees     required to have one
 * Recurrence    Optional
 * Reminder      Optional
 */
class OnboardingEventsViewModel @Inject constructor(
    private val onboardingAnalytics: OnboardingAnalytics,
    private val calendarRepository: CalendarRepository,
    private val uuidGenerator: Model.UUIDGenerator,
    private val ioDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher
) : ViewModel() {
    companion object {
        /**
         * Position of the synthetic "all members" row that refreshData inserts at the front of the
         * attendees; the attendee toggling logic treats this index specially.
         */
        const val ALL_MEMBER_IDX = 0
        /**
         * Hours added to the start to get the initial end, so the form opens with a one-hour
         * event.
         */
        const val INITIAL_END_HOUR_OFFSET_FROM_START = 1
    }
    /**
     * Captured once at construction, so the initial start and end are exactly
     * INITIAL_END_HOUR_OFFSET_FROM_START hours apart.
     */
    private val now = Date()
    /**
     * Recurrence starts as the string "None" and is converted with toRecurrenceType wherever a
     * RecurrenceType is needed.
     */
    private val _eventFlow = MutableStateFlow(
        EventUIState(
            startDateTime = now.time,
            endDateTime = now.addHours(INITIAL_END_HOUR_OFFSET_FROM_START).time,
            recurrence = "None"
        )
    )
    val eventFlow: StateFlow<EventUIState> = _eventFlow.asStateFlow()

    init {
        // Runs once per view model instance, not on each refresh.
        onboardingAnalytics.trackAddEventViewed()
    }

    /**
     * Rebuilds the attendees from members, and the `added` flag of a member already in the list is
     * kept so a refresh does not reset the user's selections; colors and the teaser flag are
     * replaced outright.
     */
    fun refreshData(
        members: List<FamilyMemberUIState>,
        accountColorIdx: Int,
        colors: List<ColorState>,
        suppress30DayTeaser: Boolean
    ) {
        viewModelScope.launch(ioDispatcher) {
            _eventFlow.value = _eventFlow.value.copy(
                attendees = members.map {
                    // A match is found by id. For example, a member already present with added =
                    // true stays true even if the incoming copy has added = false.
                    val existingAddedAttendee =
                        _eventFlow.value.attendees.firstOrNull { uiState ->
                            uiState.id == it.id
                        }

                    it.copy(
                        added = existingAddedAttendee?.added ?: it.added
                    )
                }.toMutableList().apply {
                    // Inside apply, `all { it.added }` runs over the list before the insert, so it
                    // looks only at the members. With members A and B where only A is added, the
                    // row is false. With no members, all returns true and the row starts added.
                    add(
                        ALL_MEMBER_IDX,
                        FamilyMemberUIState(
                            colorIdx = accountColorIdx,
                            added = all { it.added }
                        )
                    )
                }.toList(),
                colors = colors,
                suppress30DayTeaser = suppress30DayTeaser
            )
        }
    }

    /**
     * region Update Event Details
     */
    fun updateUIState(eventsScreenUpdate: EventsScreenUpdate) {
        // Each branch delegates to exactly one private updater, so every screen edit goes through
        // this single entry point.
        when (eventsScreenUpdate) {
            /**
             * Event Specific Details
             */
            is EventsScreenUpdate.EventTitle -> {
                updateTitle(eventsScreenUpdate.title)
            }
            is EventsScreenUpdate.EventDateTime -> {
                updateDateTime(
                    time = eventsScreenUpdate.time,
                    durationType = eventsScreenUpdate.durationType
                )
            }
            is EventsScreenUpdate.EventRecurrence -> {
                updateRecurrence(eventsScreenUpdate.recurrence)
            }

            /**
             * Metadata
             */
            is EventsScreenUpdate.EventAttendee -> {
                updateAttendee(eventsScreenUpdate.attendeeIdx)
            }
            is EventsScreenUpdate.EventReminder -> {
                updateReminder(eventsScreenUpdate.reminder)
            }
            is EventsScreenUpdate.EventSkipDialog -> {
                updateSkipDialog(eventsScreenUpdate.show)
            }
        }
    }

    /**
     * Save event to backend and analytics
     */
    fun saveEvent(
        onSuccess: (creatorInfo: OnboardingScreenType.CreatorConfirmation) -> Unit
    ) {
        viewModelScope.launch(ioDispatcher) {
            // hasWarnings also writes the warning flags into the state so the screen can show
            // them; the coroutine then ends without a spinner or a request.
            if (hasWarnings())
                return@launch

            // The spinner is set before the snapshot is read, so the snapshot below already has
            // showEventSpinner = true.
            showEventSpinner()

            // One snapshot feeds both createEvent and mapToConfirmation, so both describe the same
            // event even if the flow changes while the request is in flight.
            val eventState = _eventFlow.value
            val eventObject = createEvent(eventState = eventState)

            // The recurrence is not part of the entity and is sent as a separate RecurrenceType
            // argument.
            val response = calendarRepository.postCalendarItem(
                event = eventObject,
                updateType = UpdateType.create,
                recurrenceType = eventState.recurrence.toRecurrenceType()
            )

            when (response) {
                is BaseResponse.Success<*> -> {
                    onboardingAnalytics.trackAddEventSubmitted()
                    // The callback and the spinner reset both run on mainDispatcher, and the
                    // spinner is cleared only after the callback returns.
                    withContext(mainDispatcher) {
                        onSuccess.invoke(mapToConfirmation(uiState = eventState))
                        _eventFlow.value = _eventFlow.value.copy(showEventSpinner = false)
                    }
                }
                is BaseResponse.Error -> {
                    // On an error response the spinner is turned off and showSaveError is set; the
                    // warning flags are left as they were.
                    _eventFlow.value = _eventFlow.value.copy(
                        showEventSpinner = false,
                        showSaveError = true
                    )
                }
            }
        }
    }

    /**
     * Events that don't update UI
     */
    fun trackBackToFamilySetup() {
        onboardingAnalytics.trackAddEventBackingOut()
    }

    fun trackSkipEvent() {
        onboardingAnalytics.trackAddEventSkipped()
    }

    /**
     * region UI Updates
     */
    private fun updateTitle(title: String) {
        // The title warning is recomputed on every edit; only an empty string sets it, so a title
        // of spaces does not.
        _eventFlow.value = _eventFlow.value.copy(
            title = title,
            showTitleWarning = title.isEmpty()
        )
    }

    private fun updateDateTime(
        time: Long,
        durationType: DurationType
    ) {
        when (durationType) {
            DurationType.STARTS -> updateStartDateTime(dateTime = time)
            DurationType.ENDS -> updateEndDateTime(dateTime = time)
        }
    }

    private fun updateStartDateTime(dateTime: Long) {
        // Moving the start keeps the duration. For example, start 10:00 and end 11:00 with a new
        // start of 14:00 gives an end of 15:00.
        val diff = _eventFlow.value.endDateTime - _eventFlow.value.startDateTime
        val updatedEndDateTime = (dateTime + diff)
        _eventFlow.value =
            _eventFlow.value.copy(
                startDateTime = dateTime,
                endDateTime = updatedEndDateTime,
                showRecurrenceWarning = showRecurrenceWarning(
                    recurrence = _eventFlow.value.recurrence,
                    selectedStart = dateTime,
                    selectedEnd = updatedEndDateTime
                )
            )
    }

    private fun updateEndDateTime(dateTime: Long) {
        /**
         * This means the new end is before the start
         */
        val diff = dateTime - _eventFlow.value.startDateTime
        // A negative diff means the new end is before the start, so the start is pulled to the end
        // and the duration becomes zero. For example, start 10:00 with a new end of 09:00 sets
        // both to 09:00; an end of 12:00 keeps the start at 10:00.
        val updatedStartDateTime = if (diff < 0) {
            dateTime
        } else {
            _eventFlow.value.startDateTime
        }
        _eventFlow.value =
            _eventFlow.value.copy(
                startDateTime = updatedStartDateTime,
                endDateTime = dateTime,
                showRecurrenceWarning = showRecurrenceWarning(
                    recurrence = _eventFlow.value.recurrence,
                    selectedStart = updatedStartDateTime,
                    selectedEnd = dateTime
                )
            )
    }

    private fun updateRecurrence(recurrence: String) {
        // The warning uses the new recurrence together with the current start and end, because any
        // of the three can change the result.
        _eventFlow.value = _eventFlow.value.copy(
            recurrence = recurrence,
            showRecurrenceWarning = showRecurrenceWarning(
                recurrence = recurrence,
                selectedStart = _eventFlow.value.startDateTime,
                selectedEnd = _eventFlow.value.endDateTime
            )
        )
    }

    private fun updateAttendee(attendeeIdx: Int) {
        // An index outside the attendees list is ignored.
        val attendee = _eventFlow.value.attendees.getOrNull(attendeeIdx) ?: return

        // Branch order matters. An unadded row is always added first; only an already added row
        // reaches the removal rules, and a tap that matches none of them leaves the state
        // unchanged.
        when {
            /**
             * Needs to be added
             */
            !attendee.added -> {
                updateAddedAttendee(attendeeIdx = attendeeIdx)
            }

            /**
             * Unchecking @All does nothing. If every other member is checked,
             * uncheck everyone except the selected attendee. Otherwise, uncheck
             * the selected attendee as long as another member stays checked
             */
            !didNotRemoveAllMember(attendeeIdx = attendeeIdx) -> { }

            // For example, with the "all" row and members A, B and C all added, tapping B unchecks
            // every other row, including index 0, and leaves only B added.
            allOtherAttendeesAlreadyAdded(attendeeIdx = attendeeIdx) -> {
                removeEveryoneExceptSelectedAttendee(attendeeIdx = attendeeIdx)
            }

            // This branch removes only the tapped row. If it is the last added member, the else
            // branch does nothing, so at least one member stays added.
            nonSelectedAddedAttendeeExists(attendeeIdx = attendeeIdx) -> {
                updateRemovedAttendee(attendeeIdx = attendeeIdx)
            }

            else -> {}
        }
    }

    /**
     * Tapping the "all" row, or the last member still unadded, checks every row including index 0.
     * Any other tap checks only that index.
     */
    private fun updateAddedAttendee(attendeeIdx: Int) {
        if (addedAllMemberOrLastNonAddedMember(
                attendeeIdx = attendeeIdx
            )
        ) {
            addAllAttendees()
        } else {
            _eventFlow.value = _eventFlow.value.copy(
                attendees = _eventFlow.value.attendees.toMutableList()
                    .apply {
                        this[attendeeIdx] = this[attendeeIdx].copy(
                            added = true
                        )
                    }.toList()
            )
        }
    }

    /**
     * For example, with members at 1, 2 and 3 where 1 and 3 are added, tapping 2 returns true
     * because no other member is still unadded, so addAllAttendees also checks the "all" row.
     */
    private fun addedAllMemberOrLastNonAddedMember(attendeeIdx: Int): Boolean {
        if (attendeeIdx == ALL_MEMBER_IDX)
            return true

        return _eventFlow.value
            .attendees
            .filterIndexed { index, _ ->
                index != ALL_MEMBER_IDX && index != attendeeIdx
            }
            .none {
                !it.added
            }
    }

    private fun addAllAttendees() {
        _eventFlow.value = _eventFlow.value.copy(
            attendees = _eventFlow.value.attendees
                .map {
                    it.copy(
                        added = true
                    )
                }
        )
    }

    private fun didNotRemoveAllMember(attendeeIdx: Int): Boolean {
        return attendeeIdx != ALL_MEMBER_IDX
    }

    /**
     * Returns false when there is no other member. With only [all, A], tapping an added A falls
     * through every branch and A stays added.
     */
    private fun allOtherAttendeesAlreadyAdded(attendeeIdx: Int): Boolean {
        val attendees = _eventFlow.value.attendees
        val attendeesExcludingAll = attendees.filterIndexed { index, _ ->
            index != ALL_MEMBER_IDX && index != attendeeIdx
        }
        return if (attendeesExcludingAll.isEmpty()) false else attendeesExcludingAll.all {
            it.added
        }
    }

    /**
     * The "all" row at index 0 is unchecked too, since only the tapped index is kept.
     */
    private fun removeEveryoneExceptSelectedAttendee(attendeeIdx: Int) {
        _eventFlow.value = _eventFlow.value.copy(
            attendees = _eventFlow.value.attendees
                .mapIndexed { index, attendee ->
                    if (index != attendeeIdx) {
                        attendee.copy(added = false)
                    } else {
                        attendee
                    }
                }

        )
    }

    /**
     * Only member rows other than the tapped one count; the "all" row is excluded.
     */
    private fun nonSelectedAddedAttendeeExists(attendeeIdx: Int): Boolean {
        return _eventFlow.value.attendees.filterIndexed { index, uiState ->
            index != attendeeIdx && index != ALL_MEMBER_IDX && uiState.added
        }.isNotEmpty()
    }

    private fun updateRemovedAttendee(attendeeIdx: Int) {
        _eventFlow.value = _eventFlow.value.copy(
            attendees = _eventFlow.value.attendees
                .toMutableList()
                .apply {
                    this[attendeeIdx] = this[attendeeIdx].copy(
                        added = false
                    )
                }.toList()
        )
    }

    /**
     * The raw minute value is stored here and is mapped to a ReminderType only when the event or
     * the confirmation is built.
     */
    private fun updateReminder(reminder: Int) {
        _eventFlow.value = _eventFlow.value.copy(
            startReminderInMinutes = reminder
        )
    }

    private fun updateSkipDialog(show: Boolean) {
        _eventFlow.value = _eventFlow.value.copy(
            showSkipDialog = show
        )
    }
    /**
     * endregion UI Updates
     */

    /**
     * region Validation
     */
    private fun showRecurrenceWarning(
        recurrence: String,
        selectedStart: Long,
        selectedEnd: Long
    ): Boolean {
        // The warning is set when inclusiveCountOfRecurrences over the selected start-to-end span
        // returns more than 1 for the chosen recurrence type.
        return Date(selectedStart).inclusiveCountOfRecurrences(
            Date(selectedEnd),
            recurrence.toRecurrenceType()
        ) > 1
    }

    /**
     * Both checks are recomputed at save time. The flags are written only when at least one fails,
     * so on success any stale flags in the state are left untouched.
     */
    private fun hasWarnings(): Boolean {
        val shouldShowTitleWarning = _eventFlow.value.title.isEmpty()
        val shouldShowRecurrenceWarning = showRecurrenceWarning(
            recurrence = _eventFlow.value.recurrence,
            selectedStart = _eventFlow.value.startDateTime,
            selectedEnd = _eventFlow.value.endDateTime
        )

        if (shouldShowRecurrenceWarning || shouldShowTitleWarning) {
            _eventFlow.value = _eventFlow.value.copy(
                showTitleWarning = shouldShowTitleWarning,
                showRecurrenceWarning = shouldShowRecurrenceWarning
            )

            return true
        }

        return false
    }

    /**
     * Turned off again in both branches of saveEvent once the response is handled.
     */
    private fun showEventSpinner() {
        _eventFlow.value = _eventFlow.value.copy(
            showEventSpinner = true
        )
    }
    /**
     * endregion Validation
     */

    /**
     * region Create Event Mapper
     */
    private fun createEvent(eventState: EventUIState): CalendarEventEntity {
        // Both dates come from the epoch-millisecond values in the snapshot.
        val startDate = Date(eventState.startDateTime)
        val endDate = Date(eventState.endDateTime)

        // The date is taken from the start, and the times are stored as time-of-day only;
        // multi-day spans are carried by dateSpan.
        return CalendarEventEntity(
            id = uuidGenerator.getUUID().toString(),
            endTime = DateFormats.hourMinuteSecondToString(endDate),
            day = DateFormats.yearMonthToString(startDate),
            itemType = "appointment",
            description = eventState.title,
            startTime = DateFormats.hourMinuteSecondToString(startDate),
            dateSpan = DateUtils.subtractDays(
                endDate,
                startDate
            ),
            reminders = eventState.startReminderInMinutes.toReminderType().let {
                // A reminder of ReminderType.NONE gives no reminders; any other value gives one
                // reminder carrying that type's minutesBefore.
                if (it != ReminderType.NONE) {
                    listOf(
                        CalendarReminderEntity(
                            minutesBefore = it.minutesBefore,
                        )
                    )
                } else {
                    emptyList()
                }
            },
            attendees = eventState.attendees.filter {
                // Only added rows with a non-empty id are sent, and each is sent as its id alone.
                it.id.isNotEmpty() && it.added
            }.map { it.id }
        )
    }

    internal fun mapToConfirmation(uiState: EventUIState): OnboardingScreenType.CreatorConfirmation {
        // When the row at index 0 is added, the confirmation shows only that row's color and name
        // instead of listing every member. Otherwise it lists every added row in list order.
        val attendeeFamilyMemberColors = if (uiState.attendees.getOrNull(0)?.added == true) {
            listOf(
                uiState.attendees[0].colorIdx
            )
        } else {
            uiState.attendees
                .filter { it.added }
                .map { it.colorIdx }
        }

        // Same rule as the colors above, so the names and colors lists stay the same length and
        // the same order.
        val attendeeFamilyMemberNames = if (uiState.attendees.getOrNull(0)?.added == true) {
            listOf(
                uiState.attendees[0].name
            )
        } else {
            uiState.attendees
                .filter { it.added }
                .map { it.name }
        }

        // Times are passed as the raw epoch values, while the recurrence and the reminder are
        // converted to their enum types.
        return OnboardingScreenType.CreatorConfirmation(
            eventName = uiState.title,
            attendeeColorIndices = attendeeFamilyMemberColors,
            attendeeNames = attendeeFamilyMemberNames,
            startDateTime = uiState.startDateTime,
            endDateTime = uiState.endDateTime,
            recurrenceType = uiState.recurrence.toRecurrenceType(),
            reminderType = uiState.startReminderInMinutes.toReminderType()
        )
    }
}
