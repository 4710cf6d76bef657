/*
 * Drives the birthday detail screen: UI events enter through eventsHandler, which runs each on the
 * injected dispatcher and updates one state flow of base state wrapping a DayUIState. setupView
 * must come first, because it stores the calendar entry that deletion reads. Deleting hides the
 * confirmation dialog, checks connectivity, then calls the calendar repository with the entry's
 * id, version and the people to notify. On success it publishes the entry's start date on a
 * separate shared flow for local cleanup and then calls the event's callback. On network or server
 * failure it shows an error whose retry reruns the same deletion.
 */
package com.cyrazo.android.home.home.birthday.list.detail

import androidx.lifecycle.viewModelScope
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.base.CoziBaseState
import com.cyrazo.android.compose.components.base.CoziBaseViewModel
import com.cyrazo.android.home.home.birthday.list.DayUIState
import com.cyrazo.android.service.network.NetworkManager
import com.cyrazo.data.model.calendar.CalendarEventEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.calendar.CalendarRepository
import com.cyrazo.data.repository.family.FamilyRepository
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class BirthdayDetailViewModel @Inject constructor(
    private val calendarRepository: CalendarRepository,
    private val networkManager: NetworkManager,
    private val familyRepository: FamilyRepository,
    private val coroutineDispatcher: CoroutineDispatcher,
) : CoziBaseViewModel() {
    /**
     * Set only by setupView; reading it earlier throws UninitializedPropertyAccessException, so
     * deletion needs setupView to have run.
     */
    lateinit var calendarEventEntity: CalendarEventEntity

    private val _state: MutableStateFlow<CoziBaseState<DayUIState>> = MutableStateFlow(CoziBaseState())
    val birthdayDetailUIState: StateFlow<CoziBaseState<DayUIState>> = _state.asStateFlow()

    /**
     * No replay or buffer: emit waits for current collectors, and a date emitted while none are
     * collecting is lost.
     */
    private val _deleteLocalCalendarItemData = MutableSharedFlow<Date>()
    val deleteLocalCalendarItemData: SharedFlow<Date> = _deleteLocalCalendarItemData.asSharedFlow()

    fun setupView(
        dayUIState: DayUIState,
        calendarEventEntity: CalendarEventEntity
    ) {
        _state.value = CoziBaseState(content = dayUIState)
        this.calendarEventEntity = calendarEventEntity
    }

    fun eventsHandler(event: BirthdayDetailUIEvent) {
        // Each event gets its own coroutine, so this returns before the state changes.
        viewModelScope.launch(coroutineDispatcher) {
            when (event) {
                is BirthdayDetailUIEvent.DeleteBirthdaysEvent -> deleteCalendarItem(event)
                is BirthdayDetailUIEvent.SetupViewEvent -> setupView(
                    event.state,
                    event.calendarEventEntity
                )

                is BirthdayDetailUIEvent.ShowDeleteDialog -> showDeleteDialog()
                is BirthdayDetailUIEvent.HideDeleteDialog -> hideDeleteDialog()
            }
        }
    }

    fun showLoading() = _state.showLoading()

    fun hideLoading() = _state.hideLoading()

    fun showBirthdayEditedMessage() = _state.showMessage(R.string.birthday_toast_saved)

    private fun showDeleteDialog() {
        // If no content was set yet, content stays null and the dialog flag is not stored.
        _state.value = _state.value.copy(
            content = _state.value.content?.copy(showDeleteDialog = true)
        )
    }

    private fun hideDeleteDialog() {
        _state.value = _state.value.copy(
            content = _state.value.content?.copy(showDeleteDialog = false)
        )
    }

    private fun deleteCalendarItem(event: BirthdayDetailUIEvent.DeleteBirthdaysEvent) {
        hideDeleteDialog()

        viewModelScope.launch(coroutineDispatcher) {
            // When offline, no request is sent; the retry action reruns this method with the same
            // event, which hides the dialog and checks connectivity again.
            if (networkManager.isConnected().not()) {
                _state.showRetryError(R.string.message_network_error) {
                    deleteCalendarItem(event)
                }
                return@launch
            }

            _state.showLoading()
            when (
                val response = calendarRepository.deleteCalendarItem(
                    calendarEventEntity.id!!,
                    // Without known attendees, all family members are notified
                    if (event.notifyAttendees) {
                        // A non-null but empty attendee list notifies nobody; only a null list
                        // falls back to family members.
                        calendarEventEntity.attendees?.filterNotNull()
                            ?: familyRepository.fetchFamilyMembers().map { it.accountPersonId }
                    } else {
                        emptyList()
                    },
                    calendarEventEntity.version!!
                )
            ) {
                is BaseResponse.Success -> {
                    _state.hideLoading()
                    refreshLegacyLocalContent()

                    event.birthdayDeleted()
                }

                is BaseResponse.Error -> {
                    _state.hideLoading()
                    _state.showRetryError(R.string.birthday_delete_error) {
                        deleteCalendarItem(event)
                    }
                }
            }
        }
    }

    private suspend fun refreshLegacyLocalContent() {
        calendarEventEntity.startDate?.let {
            // Nothing is emitted when the start date is null, but the deletion callback still runs
            // afterwards.
            _deleteLocalCalendarItemData.emit(it.time)
        }
    }
}
