/*
 * Drives the screen that creates or edits one chore. A NavEventShowEditEvent stores the chore as
 * originalChore and builds a fresh EditChoreUIState from it. Later UI events replace that state
 * with modified copies, and save or cancel rebuild a ChoreEntity from the state to compare against
 * originalChore. Saving picks one of three paths: create through the inherited createChore, a
 * plain edit, or a split when the original repeats. Deleting picks truncate or delete the same
 * way. Repository calls run on viewModelScope with the injected dispatcher and set showLoading
 * around them; on success they set messageToShow and changesSaved before hiding the editor.
 */
package com.cyrazo.android.home.lists.chore

import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.base.CoziMessage
import com.cyrazo.android.home.lists.chore.list.ChoreEndRecurrenceEnum
import com.cyrazo.android.home.lists.chore.list.ChoreRecurrenceEnum
import com.cyrazo.android.home.lists.chore.list.event.DeleteChoreEvent
import com.cyrazo.android.home.lists.chore.list.event.DismissCancelMessageEvent
import com.cyrazo.android.home.lists.chore.list.event.DismissDeleteMessageEvent
import com.cyrazo.android.home.lists.chore.list.event.EditChoreEvent
import com.cyrazo.android.home.lists.chore.list.event.EndRecurrenceSelectedEvent
import com.cyrazo.android.home.lists.chore.list.event.HideMessageEvent
import com.cyrazo.android.home.lists.chore.list.event.InputChangedEvent
import com.cyrazo.android.home.lists.chore.list.event.NavBackEvent
import com.cyrazo.android.home.lists.chore.list.event.NavCloseEvent
import com.cyrazo.android.home.lists.chore.list.event.NavEventShowEditEvent
import com.cyrazo.android.home.lists.chore.list.event.RecurrenceSelectedEvent
import com.cyrazo.android.home.lists.chore.list.event.SaveChoreEvent
import com.cyrazo.android.home.lists.chore.list.event.ShowDeleteMessageEvent
import com.cyrazo.android.home.lists.chore.list.event.UpdateDateTimeEvent
import com.cyrazo.android.home.lists.chore.list.state.EditChoreUIState
import com.cyrazo.data.analytics.ChoresAnalytics
import com.cyrazo.data.model.chores.CalendarItemRecurrenceEndEntity
import com.cyrazo.data.model.chores.ChoreEntity
import com.cyrazo.data.model.chores.ChoreEntity.Companion.hasRecurrence
import com.cyrazo.data.model.chores.ChoreEntity.Companion.isDescriptionEmpty
import com.cyrazo.data.model.chores.ChoreEntity.Companion.isEqual
import com.cyrazo.data.model.chores.ChoreEntity.Companion.isNewChore
import com.cyrazo.data.model.chores.FrequencyEntity
import com.cyrazo.data.model.chores.ItemRecurrenceEntity
import com.cyrazo.data.model.chores.RecurrenceRuleEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.chores.ChoresRepository
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.DateUtils
import com.cyrazo.data.util.addDays
import com.cyrazo.data.util.utcTimeWhenTimeInUtcTimeZoneOccursInCurrentTimeZone
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The repository and dispatcher are also passed to BaseChoreViewModel, whose createChore is the
 * path used for new chores.
 */
class EditChoreViewModel @Inject constructor(
    private val choresRepository: ChoresRepository,
    private val choresAnalytics: ChoresAnalytics,
    private val coroutineDispatcher: CoroutineDispatcher
) : BaseChoreViewModel(
    choresRepository, coroutineDispatcher
) {

    /**
     * Set to true only by onSuccess, after a create, edit, split or delete succeeds; nothing in
     * this class resets it to false.
     */
    var changesSaved = false
    /**
     * Holds the success toast for the caller to show once the editor is hidden; failures are shown
     * through the state's message instead.
     */
    var messageToShow: CoziMessage? = null
    /**
     * Snapshot of the chore as it was opened, with its description trimmed. It is the base that
     * generateEditedChore copies and that cancel and save compare against. Every handler that
     * reads it throws if no NavEventShowEditEvent has arrived first.
     */
    private lateinit var originalChore: ChoreEntity

    /**
     * Each handler replaces the value with a copy rather than mutating it, so collectors receive a
     * new instance on every change.
     */
    private val _editChoreUIStateFlow = MutableStateFlow(EditChoreUIState())
    val editChoreUIStateFlow: StateFlow<EditChoreUIState> = _editChoreUIStateFlow.asStateFlow()

    /**
     * Each event maps to exactly one private handler; the three branches written without "is"
     * match single object events.
     */
    fun onEditEvent(editChoreEvent: EditChoreEvent) {
        when (editChoreEvent) {
            is NavBackEvent -> {
                dismissEdit()
            }
            is NavCloseEvent -> {
                onCancel()
            }
            is NavEventShowEditEvent -> {
                // Trimming here means originalChore and the first screen state hold the same text
                // that a later comparison sees, so stray spaces alone don't count as an edit.
                val copiedWithoutEmptySpaces = editChoreEvent.choreEntity.copy(
                    description = editChoreEvent.choreEntity.description.trim()
                )
                navigateToEditChore(copiedWithoutEmptySpaces)
            }
            is InputChangedEvent -> {
                onInputChanged(editChoreEvent.input)
            }
            is RecurrenceSelectedEvent -> {
                onRecurrenceSelected(editChoreEvent)
            }
            is EndRecurrenceSelectedEvent -> {
                onEndRecurrenceSelected(editChoreEvent)
            }
            is UpdateDateTimeEvent -> {
                onDateTimeSelected(editChoreEvent)
            }
            is DeleteChoreEvent -> {
                deleteChore()
            }
            is SaveChoreEvent -> {
                saveChore()
            }
            is HideMessageEvent -> {
                hideMessage()
            }
            DismissCancelMessageEvent -> {
                discardCancelMessage()
            }
            DismissDeleteMessageEvent -> {
                discardDeleteMessage()
            }
            ShowDeleteMessageEvent -> {
                showDeleteMessage()
            }
        }
    }


    /**
     * An unchanged chore closes at once. A changed one only raises the cancel warning and stays
     * open until DismissCancelMessageEvent or NavBackEvent.
     */
    private fun onCancel() {
        val editedChore = generateEditedChore()
        val editedOrOriginalChoreAreTheSame = originalChore.isEqual(editedChore)
        if (!editedOrOriginalChoreAreTheSame) {
            _editChoreUIStateFlow.value = _editChoreUIStateFlow.value.copy(
                showCancelWarning = true
            )
        } else {
            dismissEdit()
        }
    }

    private fun showDeleteMessage() {
        _editChoreUIStateFlow.value = _editChoreUIStateFlow.value.copy(
            showDeleteWarning = true
        )
    }

    private fun discardDeleteMessage() {
        _editChoreUIStateFlow.value = _editChoreUIStateFlow.value.copy(
            showDeleteWarning = false
        )
    }

    private fun discardCancelMessage() {
        _editChoreUIStateFlow.value = _editChoreUIStateFlow.value.copy(
            showCancelWarning = false
        )
    }

    /**
     * originalChore must be assigned before setupInitState, because setupInitState reads
     * recurrence and dates from originalChore rather than from its argument.
     */
    private fun navigateToEditChore(choreEntity: ChoreEntity) {
        originalChore = choreEntity
        setupInitState(choreEntity)
    }

    @StringRes
    private fun getScreenTitle(choreEntity: ChoreEntity): Int {
        return if (choreEntity.isNewChore()) {
            R.string.chore_new_title
        } else {
            R.string.chore_edit_title
        }
    }

    /**
     * Builds a brand-new state instead of copying, so warnings, loading and message flags left
     * from an earlier session return to their defaults.
     */
    private fun setupInitState(choreEntity: ChoreEntity) {
        val stringToShow: String?

        val startingRules = originalChore.recurrence?.rules?.first()

        // The enum is found by matching the first rule's frequency name; a chore with no
        // recurrence or no frequency gets NONE.
        val recurrence: ChoreRecurrenceEnum = if (startingRules?.frequency?.name?.let {
                ChoreRecurrenceEnum.valueOf(
                    it
                )
            } != null) {
            ChoreRecurrenceEnum.valueOf(startingRules.frequency?.name!!)
        } else ChoreRecurrenceEnum.NONE

        // The end choice depends on the derived recurrence, so a non-repeating chore always starts
        // with NEVER.
        val endRecurrence = getEndRecurrence(startingRules?.end, recurrence)
        val normalizedStartTime = choreEntity.startDate?.clone() as Date


        // The date picker's lower limit is the start date moved by DAY_OFFSET and then passed
        // through the UTC conversion util. For example, a start at midnight on day 10 gives a
        // limit on day 9.
        val normalizedStartDate = normalizedStartTime.addDays(DAY_OFFSET).time.utcTimeWhenTimeInUtcTimeZoneOccursInCurrentTimeZone()!!

        // Fallback order: the rule's until date, then the chore's start date, then the current
        // time.
        val endDate = (startingRules?.end?.untilDate ?: originalChore.startDate ?: Date()).time

        // The label follows the same order as endDate, except that with no until date and no start
        // date it is null while endDate still holds the current time.
        if (startingRules?.end?.untilDate != null) {
            stringToShow =
                DateFormats.monthShortDayYearOutputFormatToString(startingRules.end?.untilDate!!)
        } else if (originalChore.startDate != null) {
            stringToShow =
                DateFormats.monthShortDayYearOutputFormatToString(originalChore.startDate!!)
        } else {
            stringToShow = null
        }

        _editChoreUIStateFlow.value = EditChoreUIState(
            showEdit = true,
            screenTitle = getScreenTitle(choreEntity),
            choreName = choreEntity.description,
            repeats = recurrence,
            endRepeat = endRecurrence,
            endDateLong = endDate,
            endDateLabel = stringToShow,
            datePickerStartLimit = normalizedStartDate,
            showRecurrenceEnd = showRecurrenceEnd(recurrence),
            showRecurrenceEndDate = showRecurrenceEndDate(endRecurrence),
            showDelete = !choreEntity.isNewChore()
        )
    }

    /**
     * Any end entity, whatever it holds, counts as ending on a date; repeating chores without one,
     * and all non-repeating chores, get NEVER.
     */
    private fun getEndRecurrence(
        end: CalendarItemRecurrenceEndEntity?,
        choreRecurrenceEnum: ChoreRecurrenceEnum
    ): ChoreEndRecurrenceEnum {
        return if (choreRecurrenceEnum == ChoreRecurrenceEnum.NONE || end == null) {
            ChoreEndRecurrenceEnum.NEVER
        } else {
            ChoreEndRecurrenceEnum.ON_A_DATE
        }
    }

    private fun showRecurrenceEnd(repeat: ChoreRecurrenceEnum): Boolean {
        return repeat != ChoreRecurrenceEnum.NONE
    }

    private fun showRecurrenceEndDate(repeatEnd: ChoreEndRecurrenceEnum): Boolean {
        return repeatEnd == ChoreEndRecurrenceEnum.ON_A_DATE
    }

    private fun dismissEdit() {
        _editChoreUIStateFlow.value = _editChoreUIStateFlow.value.copy(
            showEdit = false,
        )
    }

    private fun showLoading() {
        _editChoreUIStateFlow.value = _editChoreUIStateFlow.value.copy(
            showLoading = true
        )
    }

    private fun hideLoading() {
        _editChoreUIStateFlow.value = _editChoreUIStateFlow.value.copy(
            showLoading = false
        )
    }

    private fun onInputChanged(input: String) {
        _editChoreUIStateFlow.value = _editChoreUIStateFlow.value.copy(
            choreName = input,
            showEmptyInputError = input.isBlank()
        )
    }

    /**
     * The end choice already in state is kept, so switching the recurrence from NONE to a
     * frequency brings back the earlier end-date row.
     */
    private fun onRecurrenceSelected(recurrenceSelectedEvent: RecurrenceSelectedEvent) {
        _editChoreUIStateFlow.value = _editChoreUIStateFlow.value.copy(
            repeats = recurrenceSelectedEvent.choreRecurrenceEnum,
            showRecurrenceEnd = recurrenceSelectedEvent.choreRecurrenceEnum !=
                    ChoreRecurrenceEnum.NONE,
            showRecurrenceEndDate = _editChoreUIStateFlow.value.endRepeat ==
                    ChoreEndRecurrenceEnum.ON_A_DATE
        )
    }

    /**
     * Any end choice other than NEVER shows the date row.
     */
    private fun onEndRecurrenceSelected(endRecurrenceSelectedEvent: EndRecurrenceSelectedEvent) {
        _editChoreUIStateFlow.value = _editChoreUIStateFlow.value.copy(
            endRepeat = endRecurrenceSelectedEvent.choreRecurrenceEnum,
            showRecurrenceEndDate =
            endRecurrenceSelectedEvent.choreRecurrenceEnum != ChoreEndRecurrenceEnum.NEVER
        )
    }

    /**
     * Stores both the raw millis, which generateEditedChore later truncates to a day, and the
     * formatted label shown to the user.
     */
    private fun onDateTimeSelected(dateTimeSelectedEvent: UpdateDateTimeEvent) {
        _editChoreUIStateFlow.value = _editChoreUIStateFlow.value.copy(
            endDateLong = dateTimeSelectedEvent.dateTime,
            endDateLabel = DateFormats.monthShortDayYearOutputFormatToString(Date(dateTimeSelectedEvent.dateTime))
        )
    }

    /**
     * The delete warning is hidden before the call starts. A repeating original is truncated
     * instead of deleted. hideLoading runs before the result is checked, so loading clears on both
     * success and error.
     */
    private fun deleteChore() {
        discardDeleteMessage()
        showLoading()
        viewModelScope.launch(coroutineDispatcher) {
            val baseResponse = if (originalChore.hasRecurrence()) {
                choresRepository.truncateChore(originalChore)
            } else {
                choresRepository.deleteChore(originalChore)
            }
            hideLoading()
            when (baseResponse) {
                is BaseResponse.Success -> {
                    val sucMessage =
                        CoziMessage(
                            messageRes = R.string.chore_toast_deleted
                        )
                    messageToShow = sucMessage
                    onSuccess()
                }
                is BaseResponse.Error -> {
                    showErrorMessage(R.string.chore_delete_error)
                }
            }
        }
    }

    /**
     * On error the editor stays open with a message in state; HideMessageEvent clears only
     * showMessage and leaves the old message object in place.
     */
    private fun showErrorMessage(toastMessage: Int) {
        _editChoreUIStateFlow.value = _editChoreUIStateFlow.value.copy(
            showMessage = true,
            message = CoziMessage(
                messageRes = toastMessage
            )
        )
    }

    private fun hideMessage() {
        _editChoreUIStateFlow.value = _editChoreUIStateFlow.value.copy(
            showMessage = false
        )
    }

    /**
     * Creation goes through the base class's callbacks rather than a coroutine here.
     * saveForRetryOnError = false passes that flag to createChore for this call. Both callbacks
     * clear loading first.
     */
    private fun createOperation(chore: ChoreEntity) {
        showLoading()
        createChore(
            chore = chore,
            saveForRetryOnError = false,
            onSuccess = {
                hideLoading()
                trackCreation(chore)
                val sucMessage =
                    CoziMessage(
                        messageRes = R.string.chore_toast_new_chore_created
                    )
                messageToShow = sucMessage
                onSuccess()
            },
            onError = {
                hideLoading()
                showErrorMessage(R.string.chore_create_error)
            }
        )
    }

    private fun editChore(chore: ChoreEntity) {
        showLoading()
        viewModelScope.launch(coroutineDispatcher) {
            val baseResponse = choresRepository.editChore(chore)
            hideLoading()
            when (baseResponse) {
                is BaseResponse.Success -> {
                    trackEditing(chore)
                    val toastMessage =
                        CoziMessage(
                            messageRes = R.string.chore_toast_edit_chore_saved
                        )
                    messageToShow = toastMessage
                    onSuccess()
                }
                is BaseResponse.Error -> {
                    showErrorMessage(R.string.chore_toast_edit_error)
                }
            }
        }
    }

    /**
     * Analytics gets the first rule's frequency, or null for a chore that doesn't repeat.
     * trackEditing below does the same for edits.
     */
    private fun trackCreation(chore: ChoreEntity) {
        val rules = chore.recurrence?.rules
        val frequencyEntity = rules?.firstOrNull()?.frequency
        choresAnalytics.trackChoreCreated(frequencyEntity)
    }

    private fun trackEditing(chore: ChoreEntity) {
        val rules = chore.recurrence?.rules
        val frequencyEntity = rules?.firstOrNull()?.frequency
        choresAnalytics.trackChoreEdited(frequencyEntity)
    }

    /**
     * Order matters. A new chore is never compared to the original, and with a blank description
     * it is silently not saved. An existing chore that is unchanged just closes. A changed one
     * with a description is split if the original repeated, otherwise edited. A changed chore with
     * an empty description matches no branch, so nothing happens.
     */
    private fun saveChore() {
        val editedChore = generateEditedChore()

        when {
            editedChore.isNewChore() -> {
                if (!editedChore.isDescriptionEmpty()) {
                    createOperation(editedChore)
                }
            }
            originalChore.isEqual(editedChore) -> {
                dismissEdit()
            }
            !editedChore.isDescriptionEmpty() -> {
                if (originalChore.hasRecurrence()) {
                    splitChore(editedChore)
                } else {
                    editChore(editedChore)
                }
            }
        }
    }

    /**
     * Rebuilds the chore from the screen state. When repeats is null or NONE the recurrence is
     * dropped. Otherwise there is exactly one rule: its frequency comes from FrequencyEntity by
     * the same enum name, and its end is absent for NEVER or else the chosen date truncated to the
     * day.
     */
    private fun generateEditedChore(): ChoreEntity {
        val uiState = _editChoreUIStateFlow.value

        val itemRecurrence = if (uiState.repeats == null || uiState.repeats == ChoreRecurrenceEnum.NONE) {
            null
        } else {
            val endEntity = if (uiState.endRepeat == ChoreEndRecurrenceEnum.NEVER) {
                null
            } else {
                val endDate = DateUtils.truncateToDay(Date(uiState.endDateLong))
                CalendarItemRecurrenceEndEntity(untilDate = endDate)
            }

            val recurrenceRule = RecurrenceRuleEntity(
                frequency = FrequencyEntity.valueOf(uiState.repeats.name),
                end = endEntity
            )

            ItemRecurrenceEntity(rules = listOf(recurrenceRule))
        }

        // Every field not shown on this screen is carried over from originalChore; a null
        // choreName keeps the original description.
        return originalChore.copy(
            description = uiState.choreName ?: originalChore.description,
            recurrence = itemRecurrence
        )
    }

    /**
     * Uses the same loading, analytics, success and error handling as editChore, only calling
     * splitChore on the repository.
     */
    private fun splitChore(chore: ChoreEntity) {
        showLoading()
        viewModelScope.launch(coroutineDispatcher) {
            val baseResponse = choresRepository.splitChore(chore)
            hideLoading()
            when (baseResponse) {
                is BaseResponse.Success -> {
                    trackEditing(chore)
                    val toastMessage =
                        CoziMessage(
                            messageRes = R.string.chore_toast_edit_chore_saved
                        )
                    messageToShow = toastMessage
                    onSuccess()
                }
                is BaseResponse.Error -> {
                    showErrorMessage(R.string.chore_toast_edit_error)
                }
            }
        }
    }

    /**
     * The shared success step for create, edit, split and delete: it marks the changes saved and
     * hides the editor.
     */
    private fun onSuccess() {
        changesSaved = true
        dismissEdit()
    }

    companion object {
        /**
         * Days added to the chore's start date to get the earliest date the picker allows.
         */
        private const val DAY_OFFSET = -1
    }
}
