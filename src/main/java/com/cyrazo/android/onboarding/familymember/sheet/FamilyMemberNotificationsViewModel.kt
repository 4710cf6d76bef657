package com.cyrazo.android.onboarding.familymember.sheet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.onboarding.familymember.sheet.enums.MemberNotificationsUpdateEvent
import com.cyrazo.android.onboarding.familymember.sheet.state.NotificationState
import com.cyrazo.android.onboarding.familymember.sheet.state.NotificationsSheetUIState
import com.cyrazo.android.onboarding.familymember.sheet.state.copyIntoEntity
import com.cyrazo.android.onboarding.familymember.sheet.state.identicalToEntity
import com.cyrazo.android.onboarding.familymember.sheet.state.mapToList
import com.cyrazo.data.model.family.AccountPersonEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.family.FamilyRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class FamilyMemberNotificationsViewModel @Inject constructor(
    private val familyRepository: FamilyRepository,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {
    private val _notificationsFlow = MutableStateFlow(NotificationsSheetUIState())

    private var accountPersonEntity: AccountPersonEntity? = null

    /**
     * The current notifications state as a [StateFlow].
     *
     * @return stateflow emitting [NotificationsSheetUIState].
     */
    val notificationsFlow: StateFlow<NotificationsSheetUIState> = _notificationsFlow.asStateFlow()

    /**
     * Gets and updates the state of the family member notifications UI.
     *
     * @param accountPersonId id of the family member.
     */
    fun refresh(accountPersonId: String?) {
        viewModelScope.launch(ioDispatcher) {
            val accountPerson = accountPersonId?.let { familyRepository.findFamilyMember(it) }

            // A null id or an unknown member clears the state instead of leaving the previous
            // member's settings visible.
            if (accountPerson == null) resetSettings() else mapToSettings(accountPerson)

            // Stored after the state update, so a toggle that runs in between still sees the old
            // entity or none.
            accountPersonEntity = accountPerson
        }
    }

    /**
     * Updates current notifications state based on the provided [MemberNotificationsUpdateEvent].
     *
     * @param event user events to update notification settings.
     */
    fun updateState(event: MemberNotificationsUpdateEvent) {
        // Each event runs in its own coroutine on the IO dispatcher, so events are not guaranteed
        // to be applied in the order they arrive.
        viewModelScope.launch(ioDispatcher) {
            when (event) {
                is MemberNotificationsUpdateEvent.CancelEvent -> runJobIfChanged(::showDialog)
                is MemberNotificationsUpdateEvent.SaveEvent -> runJobIfChanged(::saveSettings)
                is MemberNotificationsUpdateEvent.ToggleEvent -> toggleSettings(event)
                is MemberNotificationsUpdateEvent.DismissDialogEvent -> hideDialog()
                is MemberNotificationsUpdateEvent.DismissSuccessEvent -> hideSaveSuccess()
                is MemberNotificationsUpdateEvent.DismissErrorEvent -> hideSaveError()
            }
        }
    }

    /**
     * Only runs current [job] if notification settings has changes.
     *
     * @param job suspend function to run if settings changed.
     */
    internal suspend fun runJobIfChanged(job: suspend () -> Unit) {
        // With no loaded member there is nothing to compare against, so cancel and save do
        // nothing.
        val accountPerson = accountPersonEntity ?: return

        // If nothing differs from the loaded entity, the state is reset instead of running the
        // job, so cancel with no edits closes without a prompt and save with no edits skips the
        // network call.
        if (_notificationsFlow.value.settings.identicalToEntity(accountPerson)) resetSettings() else job()
    }

    /**
     * Saves updated notification settings.
     */
    internal suspend fun saveSettings() {
        showSpinner()

        // Merges the edited settings into the loaded entity; this runs without the null check used
        // by cancel and toggle.
        val accountPerson = _notificationsFlow.value.settings.copyIntoEntity(accountPersonEntity)

        // Any response that is not a success, including failures, shows the error prompt, and the
        // spinner is hidden on both paths.
        if (familyRepository.editFamilyMember(accountPerson) is BaseResponse.Success) {
            showSaveSuccess()
        } else {
            showSaveError()
        }
    }

    /**
     * Toggles a current notification setting.
     *
     * @param event user event to toggle notification settings.
     */
    internal fun toggleSettings(event: MemberNotificationsUpdateEvent.ToggleEvent) {
        // Toggles are ignored until a member has been loaded by refresh.
        val accountPerson = accountPersonEntity ?: return

        _notificationsFlow.update {
            val updatedSettings = getUpdatedSettings(event, it)

            it.copy(
                settings = updatedSettings,
                saveButtonEnabled = if (updatedSettings != null) !updatedSettings.identicalToEntity(accountPerson) else false
            )
        }
    }

    /**
     * Gets a copy of the given notification state with an updated enabled state.
     *
     * @param event user event that contains desired notification type and enabled state.
     * @param state the notification state the toggle applies to.
     * @return a copy of the given notification state with an updated enabled state.
     */
    private fun getUpdatedSettings(event: MemberNotificationsUpdateEvent.ToggleEvent, state: NotificationsSheetUIState) =
        state.settings?.let { currentSettings ->
            val newSettings = currentSettings.toMutableList()
            // Indexes by the type's ordinal, so the settings list must hold one entry per type in
            // ordinal order; a shorter or reordered list would flip the wrong setting or throw.
            newSettings[event.type.ordinal] = NotificationState(
                event.type,
                !newSettings[event.type.ordinal].enabled
            )
            newSettings.toList()
        }

    /**
     * Shows notifications settings change prompt.
     */
    internal fun showDialog() {
        _notificationsFlow.update { it.copy(showCancelDialog = true) }
    }

    /**
     * Hides notifications settings change prompt.
     */
    internal fun hideDialog() {
        _notificationsFlow.update { it.copy(showCancelDialog = false) }
    }

    /**
     * Shows loading spinner for asynchronous changes.
     */
    private fun showSpinner() {
        _notificationsFlow.update { it.copy(showSpinner = true) }
    }

    /**
     * Shows save success message and clears the current settings.
     */
    private fun showSaveSuccess() {
        // Clearing settings here means a later toggle produces null settings until refresh runs
        // again.
        _notificationsFlow.update {
            it.copy(showSaveSuccess = true, showSpinner = false, settings = null)
        }
    }

    /**
     * Hides save success message.
     */
    internal fun hideSaveSuccess() {
        _notificationsFlow.update { it.copy(showSaveSuccess = false) }
    }

    /**
     * Shows save error prompt to try saving notifications settings again.
     */
    private fun showSaveError() {
        _notificationsFlow.update { it.copy(showSaveError = true, showSpinner = false) }
    }

    /**
     * Hides save error prompt to try saving notifications settings again.
     */
    internal fun hideSaveError() {
        _notificationsFlow.update { it.copy(showSaveError = false) }
    }

    /**
     * Clears current state back to default.
     */
    private fun resetSettings() {
        _notificationsFlow.value = NotificationsSheetUIState()
    }

    /**
     * Maps an [AccountPersonEntity] to the UI state.
     *
     * @param accountPersonToMap an account person representing the family member.
     */
    private fun mapToSettings(accountPersonToMap: AccountPersonEntity) {
        _notificationsFlow.update {
            it.copy(settings = accountPersonToMap.mapToList())
        }
    }
}
