/*
 * Loads the family's birthdays, groups them by month and exposes them as a `StateFlow` of UI
 * state, together with loading, error and toast messages. `setupView` checks connectivity, loads
 * the attendee colour palette once from the client configuration, and then fetches birthdays.
 * `setupData` sorts and groups the birthday events, maps them into month and day UI models, and
 * computes the starting scroll offset. Navigation requests go out through a `SharedFlow`. The raw
 * `BirthdayEntity` is kept so that a selected row can be matched back to its full calendar event.
 */
package com.cyrazo.android.home.home.birthday.list

import android.graphics.Color
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.base.CoziBaseState
import com.cyrazo.android.compose.components.base.CoziBaseViewModel
import com.cyrazo.android.onboarding.accountholder.events.enums.toReminderType
import com.cyrazo.android.service.network.NetworkManager
import com.cyrazo.data.model.calendar.CalendarEventEntity
import com.cyrazo.data.model.calendar.birthday.BirthdayEntity
import com.cyrazo.data.model.config.ConfigAttendeeColorEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.calendar.CalendarRepository
import com.cyrazo.data.repository.config.ClientConfigRepository
import com.cyrazo.data.repository.family.FamilyRepository
import com.cyrazo.data.util.DateFormats
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class BirthdaysMainViewModel @Inject constructor(
    private val calendarRepository: CalendarRepository,
    private val familyRepository: FamilyRepository,
    private val clientConfigRepository: ClientConfigRepository,
    private val coroutineDispatcher: CoroutineDispatcher,
    private val networkManager: NetworkManager
) : CoziBaseViewModel() {
    /**
     * Holds the most recently launched load so that `onCleared` can cancel it; each call to
     * `setupView` or `reloadContent` replaces it.
     */
    private var fetchContentJob: Job? = null
    /**
     * Cached colour palette. It must be loaded before birthdays are mapped, because colours are
     * looked up by index in this list.
     */
    private var listAttendeeColors: List<ConfigAttendeeColorEntity>? = null
    /**
     * Last successful birthday response, used by `onUserSelectsABirthday` to find the full event
     * for a selected row.
     */
    private var birthdayEntity: BirthdayEntity? = null
    private val _state: MutableStateFlow<CoziBaseState<BirthdayUIState>> = MutableStateFlow(CoziBaseState())
    val state: StateFlow<CoziBaseState<BirthdayUIState>> = _state.asStateFlow()

    /**
     * `setupView` sets this to true; nothing in this class sets it back to false.
     */
    val showBottomSheet: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Created with no replay or buffer, so an event emitted while no collector is subscribed is
     * dropped rather than stored.
     */
    private val _navigateUIState = MutableSharedFlow<BirthdayNavigatorEvent>()
    val navigateUIState: SharedFlow<BirthdayNavigatorEvent> = _navigateUIState.asSharedFlow()

    fun navEventsHandler(event: BirthdayNavigatorEvent) {
        viewModelScope.launch(coroutineDispatcher) {
            if (event is BirthdayNavigatorEvent.NavigateBack) {
                if (event.birthdayDeleted) {
                    // `reloadContent` and `eventsHandler` each launch their own coroutine, so the
                    // navigation event below is emitted without waiting for the reload to finish.
                    reloadContent()
                    eventsHandler(BirthdaysUIEvent.ShowBirthdayDeletedMessage)
                }
            }
            // Every event is forwarded, including a back navigation that triggered a reload.
            _navigateUIState.emit(event)
        }
    }

    fun eventsHandler(event: BirthdaysUIEvent) {
        viewModelScope.launch(coroutineDispatcher) {
            when (event) {
                is BirthdaysUIEvent.BirthdaysSelectedEvent -> onUserSelectsABirthday(event.state)
                is BirthdaysUIEvent.ShowBirthdayDeletedMessage -> showBirthdayDeletedMessage()
            }
        }
    }

    fun setupView() {
        showBottomSheet.value = true
        // Runs on the injected dispatcher. The offline path returns early, and its retry action
        // calls `setupView` again, repeating the connectivity check.
        fetchContentJob = viewModelScope.launch(coroutineDispatcher) {
            // Clears any earlier retry error so it does not stay visible during a new attempt.
            clearError()
            if (!networkManager.isConnected()) {
                _state.showRetryError(R.string.message_network_error) {
                    setupView()
                }
                return@launch
            }
            // The palette is fetched only when it is absent or empty, so later calls skip the
            // configuration request.
            if (listAttendeeColors.isNullOrEmpty())
                with(_state) {
                    showLoading()
                    fetchAttendeeList()
                }
            _state.showLoading()
            fetchBirthdays()
            _state.hideLoading()
        }
    }

    fun reloadContent(onFinish: (() -> Unit)? = null) {
        fetchContentJob = viewModelScope.launch(coroutineDispatcher) {
            _state.showLoading()
            fetchBirthdays()
            // `onFinish` runs after the birthday data is set but before loading is hidden.
            onFinish?.invoke()
            _state.hideLoading()
        }
    }

    fun getUpdatedBirthday(calendarId: String): DayUIState? {
        // Flattens every month's day entries into one list. This is null when no content has been
        // loaded yet.
        val allBirthdays = _state.value.content?.monthsBirthdays?.flatMap { it.birthdays }
        return allBirthdays?.first { it.itemId == calendarId }
    }

    private fun clearError() {
        // Uses `copy`, so content and the other state fields are kept.
        _state.value = _state.value.copy(error = null)
    }

    private fun showError() {
        // The retry action reruns the whole `setupView` flow, including the palette check.
        _state.showRetryError(R.string.error_failed_to_load_content) {
            setupView()
        }
    }

    private suspend fun fetchAttendeeList() {
        when (val response = clientConfigRepository.getClientConfiguration()) {
            is BaseResponse.Success -> listAttendeeColors =
                response.data.app.colors.attendeeList

            is BaseResponse.Error -> showError()
        }
    }

    private suspend fun fetchBirthdays() {
        when (val response = calendarRepository.getBirthdays()) {
            is BaseResponse.Success -> setupData(response.data)
            is BaseResponse.Error -> showError()
        }
    }

    internal fun showBirthdayDeletedMessage() {
        _state.showMessage(R.string.birthday_toast_deleted)
    }

    fun showBirthdayCreatedMessage() {
        _state.showMessage(R.string.birthday_toast_saved)
    }

    private suspend fun setupData(data: BirthdayEntity) {
        birthdayEntity = data
        // `orderData` and then `mapToBirthdayUIState` turn the raw events into month groups. The
        // scroll offset is computed from that result.
        val orderedData = orderData(data)
        val content = mapToBirthdayUIState(orderedData)

        val startPosition = getInitialScrollPosition(content)

        setData(startPosition, content)
    }

    private suspend fun mapToBirthdayUIState(orderedBirthdaysByMonth: Map<Int, List<CalendarEventEntity>>?) =
        orderedBirthdaysByMonth?.entries?.map { entry ->
            val date = entry.value.first().startDate
            // The month label is formatted from the group's first event; it is empty when that
            // event has no start date.
            val month = DateFormats.monthOnlyOutputFormatToString(date?.time).orEmpty()
            // The zero-based `Calendar.MONTH` value (January is 0), or null when the start date is
            // missing.
            val monthInt = date?.get(Calendar.MONTH)
            MonthUIState(
                month,
                monthInt,
                entry.value.map { event ->
                    val accountPerson =
                        event.birthdayDetails?.accountPersonId?.let { familyRepository.findFamilyMember(it) }
                    // The person's name and colour come from the linked family member when one is
                    // found; otherwise the name falls back to the birthday details name. The
                    // colour is null when the colour index falls outside the palette.
                    DayUIState(
                        itemId = event.id.orEmpty(),
                        day = event.startDate?.get(Calendar.DAY_OF_MONTH),
                        personName = accountPerson?.name ?: event.birthdayDetails?.name.orEmpty(),
                        date = event.startDate,
                        birthYear = event.birthdayDetails?.birthYear,
                        color = accountPerson?.colorIndex?.let { colorIndex ->
                            listAttendeeColors?.getOrNull(colorIndex)?.color?.let { Color.parseColor(it) }
                        },
                        attendees = event.attendees?.filterNotNull()?.mapNotNull { attendeeColorIndex ->
                            val familyMember =
                                familyRepository.findFamilyMember(attendeeColorIndex)
                            // Null entries and entries with no matching family member are dropped
                            // before attendees are mapped.
                            familyMember
                        }?.map { person ->
                            AttendeeUIState(
                                listAttendeeColors?.getOrNull(person.colorIndex)?.color?.let { Color.parseColor(it) },
                                person.name.orEmpty()
                            )
                        },
                        notes = event.notes,
                        birthMonth = event.startDate?.get(Calendar.MONTH),
                        birthDay = event.startDate?.get(Calendar.DAY_OF_MONTH),
                        reminders = event.reminders?.map {
                            // Converts each reminder's `minutesBefore` through `toReminderType`.
                            it.minutesBefore.toReminderType()
                        },
                    )
                }.sortedBy { it.day })
        }.orEmpty()

    // Scroll offset is the number of birthdays listed before the current month.
    private fun getInitialScrollPosition(monthBirthdays: List<MonthUIState>): Int {
        // Compared against each month entry's `month`. For example, with months Jan(2), Mar(3),
        // May(1) and the current month May, the index is 2 and the result is 2 + 3 = 5.
        val currentMonth = Calendar.getInstance().get(Calendar.MONTH)
        val currentMonthIndex = monthBirthdays.indexOfFirst { it.month == currentMonth }
        // A value of -1 comes from `indexOfFirst` when no entry matches, and then the list starts
        // at the top.
        if (currentMonthIndex == NO_BIRTHDAYS_ON_CURRENT_MONTH)
            return 0
        return monthBirthdays.take(currentMonthIndex).sumOf {
            it.birthdays.count()
        }
    }

    /**
     * Events are sorted by month and then grouped. `groupBy` keeps first-seen key order, so the
     * map is ordered by month. Events with no start date sort first and are keyed 0. For example,
     * events in Mar, Jan, Mar give {0: [Jan], 2: [Mar, Mar]}.
     */
    private fun orderData(data: BirthdayEntity): Map<Int, List<CalendarEventEntity>>? =
        data.items?.sortedBy { it.startDate?.get(Calendar.MONTH) }?.groupBy(
            { it.startDate?.get(Calendar.MONTH) ?: 0 },
            { it })

    private fun setData(
        initialPosition: Int,
        monthBirthdays: List<MonthUIState>
    ) {
        // Replaces only the content and keeps the loading and error fields as they are.
        _state.value = _state.value.copy(
            content = BirthdayUIState(
                initialPosition,
                monthBirthdays
            )
        )
    }

    internal fun onUserSelectsABirthday(dayUIState: DayUIState) {
        // Matches the selected row to its event by id. The `?: return` skips navigation when no
        // birthday response or item list is held.
        val item =
            birthdayEntity?.items?.first { event -> event.id == dayUIState.itemId } ?: return
        navEventsHandler(BirthdayNavigatorEvent.NavigateToDetail(dayUIState, item))
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels only the job stored last in `fetchContentJob`.
        fetchContentJob?.cancel()
    }

    companion object {
        /**
         * Matches the value `indexOfFirst` returns when nothing matches.
         */
        private const val NO_BIRTHDAYS_ON_CURRENT_MONTH = -1
    }
}
