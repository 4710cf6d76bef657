/*
 * Holds the name being edited for an existing family member and saves it through the repository
 * before moving on to the colour step. UI events update the name or clear the save error.
 * uploadNameIfChanged skips saving when the name matches the original and stops on an empty name.
 * Otherwise it shows a spinner, looks up the member and uploads the new name. All screen state
 * lives in one StateFlow that is replaced by copy, and navigation callbacks run on the main
 * dispatcher.
 */
package com.cyrazo.android.onboarding.familymember.name

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState
import com.cyrazo.data.model.family.AccountPersonEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.family.FamilyRepository
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FamilyMemberNameViewModel @Inject constructor(
    private val familyRepository: FamilyRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher
) : ViewModel() {
    private val _nameFlow = MutableStateFlow(NameState())
    val nameFlow: StateFlow<NameState> = _nameFlow.asStateFlow()

    fun onUpdateEvent(event: NameUpdateEvent) {
        when (event) {
            is NameUpdateEvent.NameEvent -> updateName(event.name)
            is NameUpdateEvent.DismissSaveErrorEvent -> dismissSaveError()
        }
    }

    fun uploadNameIfChanged(
        originalMemberUIState: FamilyMemberUIState,
        goToColor: () -> Unit,
    ) {
        // Work starts on the IO dispatcher, so goToColor is never called directly here and only
        // runs through navigateToColor, which switches to main.
        viewModelScope.launch(ioDispatcher) {
            if (!nameHasChanged(originalFamilyMember = originalMemberUIState)) {
                navigateToColor(goToColor)
            } else {
                // An empty name makes showWarnings set the warning flag and return true, so no
                // spinner is shown and nothing is uploaded.
                if (!showWarnings()) {
                    showSpinner()
                    // If no member is found for the id, the elvis branch shows the save error
                    // instead of uploading.
                    familyRepository.findFamilyMember(originalMemberUIState.id)?.let {
                        val response = uploadName(it)
                        if (response is BaseResponse.Success) {
                            navigateToColor(goToColor)
                            // The spinner is cleared only after the navigation callback has
                            // returned on the main dispatcher.
                            _nameFlow.value = _nameFlow.value.copy(showSpinner = false)
                        } else {
                            showError()
                        }
                    } ?: showError()
                }
            }
        }
    }

    private fun updateName(name: String) {
        viewModelScope.launch(ioDispatcher) {
            // The warning follows each edit: clearing the text to "" turns it on, and typing "A"
            // turns it off.
            _nameFlow.value = _nameFlow.value.copy(
                name = name,
                showNameWarning = name.isEmpty()
            )
        }
    }

    private fun dismissSaveError() {
        viewModelScope.launch(ioDispatcher) {
            _nameFlow.value = _nameFlow.value.copy(showSaveError = false)
        }
    }

    private fun showWarnings(): Boolean {
        if (_nameFlow.value.name.isEmpty()) {
            _nameFlow.value = _nameFlow.value.copy(showNameWarning = true)
            return true
        }

        return false
    }

    /**
     * This compares the original name with the current state name, so an unchanged name never
     * reaches the repository.
     */
    private fun nameHasChanged(originalFamilyMember: FamilyMemberUIState) =
        originalFamilyMember.name != _nameFlow.value.name

    private fun showSpinner() {
        _nameFlow.value = _nameFlow.value.copy(showSpinner = true)
    }

    private fun showError() {
        _nameFlow.value = _nameFlow.value.copy(showSpinner = false, showSaveError = true)
    }

    /**
     * The name is read from state when the call is made, not when the upload was requested.
     */
    private suspend fun uploadName(accountPersonEntity: AccountPersonEntity) =
        familyRepository.updateFamilyMemberName(
            accountPerson = accountPersonEntity,
            name = _nameFlow.value.name
        )

    private suspend fun navigateToColor(navigate: () -> Unit) = withContext(mainDispatcher) {
        navigate()
    }
}
