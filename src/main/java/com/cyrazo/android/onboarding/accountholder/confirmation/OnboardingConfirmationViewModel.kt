/*
 * Keeps the confirmation screen's state in a state flow and reports that screen's events to
 * onboarding analytics. The screen view is counted once, when the view model is created. Callers
 * then push the colors and event data through refreshData. When the user leaves, trackExit reports
 * which way they went.
 */
package com.cyrazo.android.onboarding.accountholder.confirmation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.onboarding.OnboardingScreenType
import com.cyrazo.android.onboarding.accountholder.shared.state.ColorState
import com.cyrazo.data.analytics.OnboardingAnalytics
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OnboardingConfirmationViewModel @Inject constructor(
    private val onboardingAnalytics: OnboardingAnalytics,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {

    private val _confirmationFlow = MutableStateFlow(ConfirmationState())
    val confirmationFlow: StateFlow<ConfirmationState> = _confirmationFlow.asStateFlow()

    init {
        onboardingAnalytics.trackConfirmationViewed()
    }

    fun refreshData(colors: List<ColorState>, confirmation: OnboardingScreenType.CreatorConfirmation) {
        viewModelScope.launch(ioDispatcher) {
            // The whole state is replaced at once, so colors and confirmation always change
            // together. The write runs in a coroutine on the injected dispatcher, so collectors
            // may see the new value only after refreshData has returned.
            _confirmationFlow.value = ConfirmationState(
                availableColors = colors,
                confirmation = confirmation
            )
        }
    }

    fun trackExit(proceedToEdit: Boolean) {
        // True means the user chose to add another event; false is counted as a submitted
        // confirmation.
        if (proceedToEdit) onboardingAnalytics.trackConfirmationAddAnotherEvent()
        else onboardingAnalytics.trackConfirmationSubmitted()
    }
}
