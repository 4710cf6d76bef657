/*
 * Holds the state of a screen for editing a family member's email and saves the new email through
 * FamilyRepository. Edits arrive as EmailUpdateEvent values through updateState, and each edit
 * recomputes the warning. uploadEmailIfChanged then either goes straight to navigation or
 * validates, shows a spinner, loads the member and sends the update. All changes go into one
 * EmailScreenUIState flow, and work runs on ioDispatcher except the navigation callback, which
 * runs on mainDispatcher.
 */
package com.cyrazo.android.onboarding.familymember.email

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState
import com.cyrazo.android.onboarding.accountholder.sheet.shared.enums.EmailWarningType
import com.cyrazo.data.model.family.AccountPersonEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.model.shared.ErrorType
import com.cyrazo.data.repository.family.FamilyRepository
import com.cyrazo.data.util.isValidEmail
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FamilyMemberEmailViewModel @Inject constructor(
    private val familyRepository: FamilyRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher,
) : ViewModel() {

    private val _emailFlow: MutableStateFlow<EmailScreenUIState> = MutableStateFlow(EmailScreenUIState())
    val emailFlow: StateFlow<EmailScreenUIState> = _emailFlow.asStateFlow()
    private var hasEvents = false

    fun updateState(event: EmailUpdateEvent) {
        // Each event gets its own coroutine, so two quick events can be applied in either order.
        viewModelScope.launch(ioDispatcher) {
            when (event) {
                is EmailUpdateEvent.EmailEvent -> updateEmail(email = event.email)
                EmailUpdateEvent.DismissSaveError -> dismissSaveError()
            }
        }
    }

    fun uploadEmailIfChanged(originalMemberState: FamilyMemberUIState, goToNextSteps: () -> Unit) {
        viewModelScope.launch(ioDispatcher) {
            // An unchanged email sends no request and skips validation, so even an invalid
            // original email goes straight to navigation.
            if (originalMemberState.email == _emailFlow.value.email) {
                navigateToNextSteps(goToNextSteps)
                return@launch
            }

            // Stops with the warning left on screen; the spinner has not been shown yet, so
            // nothing needs resetting.
            if (hasWarnings()) return@launch

            showSpinner()

            // A member missing from the repository is reported like a failed save, which also
            // clears the spinner.
            val memberToEdit = familyRepository.findFamilyMember(originalMemberState.id) ?: run {
                showSnackbarError()
                return@launch
            }

            if (!uploadFailed(memberToEdit)) {
                navigateToNextSteps(goToNextSteps)
            } else {
                showSnackbarError()
            }
        }
    }

    private fun updateEmail(email: String) {
        _emailFlow.update {
            it.copy(
                email = email,
                emailWarningType = if (email.isValidEmail()) EmailWarningType.NONE else EmailWarningType.INVALID,
            )
        }
    }

    private fun dismissSaveError() {
        _emailFlow.update { it.copy(showSaveError = false) }
    }

    /**
     * Returns true for an invalid address, which it marks INVALID, or for a valid address that
     * still carries another warning, such as DUPLICATE left by a CONFLICT response; updateEmail
     * resets that to NONE only when the user edits the text, so a retry without editing is
     * blocked.
     */
    private fun hasWarnings(): Boolean {
        return if (!_emailFlow.value.email.isValidEmail()) {
            _emailFlow.update { it.copy(emailWarningType = EmailWarningType.INVALID) }
            true
        } else {
            _emailFlow.value.emailWarningType != EmailWarningType.NONE
        }
    }

    private fun showSpinner() {
        _emailFlow.update { it.copy(showSpinner = true) }
    }

    private fun hideSpinner() {
        _emailFlow.update { it.copy(showSpinner = false) }
    }

    private fun showSnackbarError() {
        _emailFlow.update { it.copy(showSpinner = false, showSaveError = true) }
    }

    private fun showDuplicateError() {
        _emailFlow.update { it.copy(
            emailWarningType = EmailWarningType.DUPLICATE,
            showSpinner = false,
            showSaveError = true,
        ) }
    }

    // Returns true when the email update was rejected; the matching error is already shown.
    private suspend fun uploadFailed(memberToEdit: AccountPersonEntity): Boolean {
        return when (val response = familyRepository.updateFamilyMemberEmail(memberToEdit, _emailFlow.value.email)) {
            is BaseResponse.Success -> false
            is BaseResponse.Error -> {
                when (response.code) {
                    // A CONFLICT response marks the address as DUPLICATE and also raises the save
                    // error.
                    ErrorType.CONFLICT -> showDuplicateError()
                    else -> showSnackbarError()
                }
                true
            }
        }
    }

    /**
     * The spinner is cleared only after the callback returns; on the unchanged-email path the
     * spinner was never shown, so clearing it changes nothing.
     */
    private suspend fun navigateToNextSteps(navigate: () -> Unit) {
        withContext(mainDispatcher) {
            navigate()
        }
        hideSpinner()
    }
}
