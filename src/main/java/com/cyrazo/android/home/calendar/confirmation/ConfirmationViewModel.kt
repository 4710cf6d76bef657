/*
 * Builds the state for a screen that confirms the next month of appointments. Client configuration
 * is loaded first, and then three child coroutines fetch family members, account info and events
 * at the same time. The events callback groups appointments by day, attaches attendee colors and
 * publishes the result to confirmationFlow. Family members and account info are only stored in
 * fields, and the event mapping reads whatever those fields hold when it runs, because nothing
 * orders the three fetches.
 */
package com.cyrazo.android.home.calendar.confirmation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.home.calendar.confirmation.state.ConfirmationEventUIState
import com.cyrazo.android.home.calendar.confirmation.state.ConfirmationScreenUIState
import com.cyrazo.android.home.calendar.confirmation.state.DayUIState
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState
import com.cyrazo.android.onboarding.accountholder.shared.state.mapToUIState
import com.cyrazo.android.onboarding.accountholder.shared.state.mapToUiState
import com.cyrazo.data.model.account.NewAccountInfo
import com.cyrazo.data.model.calendar.CalendarEventEntity
import com.cyrazo.data.model.calendar.enums.ItemType
import com.cyrazo.data.model.calendar.enums.toItemType
import com.cyrazo.data.model.family.AccountPersonEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.account.AccountRepository
import com.cyrazo.data.repository.calendar.CalendarRepository
import com.cyrazo.data.repository.config.ClientConfigRepository
import com.cyrazo.data.repository.family.FamilyRepository
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.DateUtils
import com.cyrazo.data.util.addMonths
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ConfirmationViewModel @Inject constructor(
    calendarRepository: CalendarRepository,
    familyRepository: FamilyRepository,
    accountRepository: AccountRepository,
    configRepository: ClientConfigRepository,
    ioDispatcher: CoroutineDispatcher,
) : ViewModel() {
    /**
     * Computed once when the view model is created, so the event window starts at the midnight
     * that began the day of creation.
     */
    private val midnightOfToday: Date = DateUtils.truncateToDay(Date())
    /**
     * Stays empty until the family fetch calls back. Until then, no attendee can match and every
     * event uses the fallback color.
     */
    private var familyMembers: List<AccountPersonEntity> = listOf()
    private var accountInfo: NewAccountInfo = NewAccountInfo()

    /**
     * Only the events callback writes to this flow.
     */
    private val _confirmationFlow = MutableStateFlow(ConfirmationScreenUIState())
    val confirmationFlow: StateFlow<ConfirmationScreenUIState> = _confirmationFlow.asStateFlow()

    init {
        viewModelScope.launch(ioDispatcher) {
            // This call is awaited before any child launch, so its result is ready when the events
            // callback runs.
            val colorResponse = configRepository.getClientConfiguration()

            launch {
                familyRepository.fetchFamilyMembers { data ->
                    familyMembers = data
                }
            }

            launch {
                accountRepository.fetchAccountInfo { data ->
                    accountInfo = data
                }
            }

            launch {
                // Fetches events from today's midnight up to the same time one month later.
                calendarRepository.fetchEvents(midnightOfToday.time, midnightOfToday.addMonths(1).time, false) { data ->
                    val currentUiState = _confirmationFlow.value
                    val calendarUIStateList = data.mapToDays()
                    // If the configuration request did not succeed, no colors are offered.
                    val colors = if (colorResponse is BaseResponse.Success) colorResponse.data.app.colors.attendeeList.map { it.mapToUiState() } else listOf()

                    // The copy keeps every other field of the current state. countOfEvents counts
                    // only appointments that remain after filtering, so an event listed under two
                    // days counts twice.
                    _confirmationFlow.value = currentUiState.copy(
                        days = calendarUIStateList,
                        availableColors = colors,
                        countOfEvents = calendarUIStateList.flatMap { it.events }.size,
                    )
                }
            }
        }
    }

    /**
     * Sorts the entries by their millisecond keys so that days come out in ascending order. Each
     * key is truncated to midnight. A day with no appointments still produces an entry, with an
     * empty events list.
     */
    private fun Map<Long, List<CalendarEventEntity>>.mapToDays(): List<DayUIState> {
        return toSortedMap().map {
            val date = DateUtils.truncateToDay(Date(it.key))
            DayUIState(
                dateAsString = DateFormats.weekdayShortMonthDayOutputFormatToString(date),
                dateAsLong = date.time,
                events = it.value.filter { event -> event.itemType?.toItemType() == ItemType.appointment }.map { event -> event.mapToUIState(date) },
            )
        }
    }

    /**
     * displayDate is the truncated day that the event is listed under. The all-day flag and both
     * times are taken relative to that day. A time the formatter cannot produce becomes an empty
     * string.
     */
    private fun CalendarEventEntity.mapToUIState(displayDate: Date) =
        ConfirmationEventUIState(
            description = description.orEmpty(),
            // Falls back to the account holder's color when no attendee matches a family member
            attendees = attendees
                ?.mapNotNull { attendeeId ->
                    familyMembers.find { it.accountPersonId == attendeeId }?.mapToUIState()
                }
                ?.ifEmpty { null }
                ?: listOf(FamilyMemberUIState(colorIdx = accountInfo.colorIndex)),
            isAllDay = isAllDayForDate(displayDate),
            startTime = getStartTimeForDate(
                date = displayDate,
                formatter = { DateFormats.hourMinuteAmPmOutputFormatToString(it).orEmpty() },
            ),
            endTime = getEndTimeForDate(
                date = displayDate,
                formatter = { DateFormats.hourMinuteAmPmOutputFormatToString(it).orEmpty() },
            ),
        )
}
