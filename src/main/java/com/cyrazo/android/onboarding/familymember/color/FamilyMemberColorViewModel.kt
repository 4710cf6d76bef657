/*
 * Keeps the color screen's state in one state flow and saves a family member's color choice.
 * refresh fills the state from onboarding data, and updateState applies screen events.
 * uploadColorIfChanged saves through the repository only when the selected index differs from the
 * member's original, then navigates. Each change copies the current state, so untouched fields
 * carry over.
 */
package com.cyrazo.android.onboarding.familymember.color

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.onboarding.OnboardingState
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.family.FamilyRepository
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FamilyMemberColorViewModel @Inject constructor(
    private val familyRepository: FamilyRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher,
) : ViewModel() {
    private val _colorFlow = MutableStateFlow(ColorScreenUIState())
    val colorFlow: StateFlow<ColorScreenUIState> = _colorFlow.asStateFlow()

    /**
     * Takes the signed-in user's color index and the color and member lists from onboarding, and
     * leaves the spinner and error flags unchanged.
     */
    fun refresh(onboardingState: OnboardingState) {
        viewModelScope.launch(ioDispatcher) {
            _colorFlow.value = _colorFlow.value.copy(
                colorIdx = onboardingState.signedInUser.colorIdx,
                availableColors = onboardingState.colors,
                members = onboardingState.members,
                signedInUserIdx = onboardingState.signedInUserIdx
            )
        }
    }

    /**
     * Events are applied in a coroutine on the IO dispatcher, so the new state may appear after
     * this call returns.
     */
    fun updateState(updateEvent: ColorUpdateEvent) {
        viewModelScope.launch(ioDispatcher) {
            when (updateEvent) {
                is ColorUpdateEvent.ColorEvent -> updateColor(updateEvent.colorIdx)
                is ColorUpdateEvent.DismissSaveErrorEvent -> dismissSaveError()
            }
        }
    }

    internal fun updateColor(colorIdx: Int) {
        _colorFlow.value = _colorFlow.value.copy(colorIdx = colorIdx)
    }

    internal fun dismissSaveError() {
        _colorFlow.value = _colorFlow.value.copy(showSaveError = false)
    }

    fun uploadColorIfChanged(
        originalMemberState: FamilyMemberUIState,
        goToEmail: () -> Unit
    ) {
        viewModelScope.launch(ioDispatcher) {
            // If the original index is 3 and 3 is selected, nothing is saved and the flow moves
            // straight on to email. If 5 is selected, the color is saved.
            if (!hasColorChanged(originalMemberState)) {
                navigateToEmail(goToEmail)
                return@launch
            }

            showSpinner()

            // If the repository has no member with this id, the error is shown and no navigation
            // happens.
            val memberEntity = familyRepository.findFamilyMember(originalMemberState.id)
            if (memberEntity == null) {
                showError()
                return@launch
            }

            val response = familyRepository.updateFamilyMemberColor(
                memberEntity,
                _colorFlow.value.colorIdx
            )

            // Any response other than Success counts as a failure: the spinner is hidden and the
            // error flag is set.
            if (response !is BaseResponse.Success<*>) {
                showError()
                return@launch
            }

            navigateToEmail(goToEmail)

            // The spinner is cleared only after the navigation callback has returned.
            _colorFlow.value = _colorFlow.value.copy(showSpinner = false)
        }
    }

    private fun hasColorChanged(originalMemberState: FamilyMemberUIState): Boolean {
        return originalMemberState.colorIdx != _colorFlow.value.colorIdx
    }

    private fun showSpinner() {
        _colorFlow.value = _colorFlow.value.copy(showSpinner = true)
    }

    private fun showError() {
        _colorFlow.value = _colorFlow.value.copy(showSpinner = false, showSaveError = true)
    }

    /**
     * Suspends until the callback has finished on the main dispatcher.
     */
    private suspend fun navigateToEmail(navigate: () -> Unit) {
        withContext(mainDispatcher) {
            navigate()
        }
    }
}
