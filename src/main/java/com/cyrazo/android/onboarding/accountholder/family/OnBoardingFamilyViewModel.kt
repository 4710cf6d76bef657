/*
 * Holds the family-setup onboarding screen state and submits the family name. On creation it
 * records a view event and loads the account info into a private field, while the screen pushes
 * members, colours, the name and skip-dialog visibility into one FamilyUIState exposed as a
 * read-only StateFlow. On submit, the typed name is compared with the loaded account name and
 * uploaded only when it differs. Navigation then runs on the main dispatcher after a submit
 * analytics event, and skipping records its own event and hides the skip dialog.
 */
package com.cyrazo.android.onboarding.accountholder.family

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.onboarding.accountholder.shared.state.ColorState
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState
import com.cyrazo.data.analytics.OnboardingAnalytics
import com.cyrazo.data.model.account.NewAccountInfo
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.account.AccountRepository
import com.cyrazo.data.util.LogUtils
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OnBoardingFamilyViewModel @Inject constructor(
    private val onboardingAnalytics: OnboardingAnalytics,
    private val accountRepository: AccountRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val mainDispatcher: CoroutineDispatcher
) : ViewModel() {

    companion object {
        const val LOG_TAG = "OnboardingFamilyViewModel"
        const val CONTACT_US_URL = "https://my.familyorganizer.example/contact-us/"
    }

    /**
     * Single source of UI state. Every update replaces it with a copy of the current value, so
     * fields not named in a copy keep their previous values.
     */
    private val _familyStateFlow = MutableStateFlow(FamilyUIState())
    val familyStateFlow: StateFlow<FamilyUIState> = _familyStateFlow.asStateFlow()
    /**
     * Starts as a default NewAccountInfo() and is replaced only when the fetch callback in init
     * runs. A submit made before that compares against the default.
     */
    private var accountInfo = NewAccountInfo()

    /**
     * Runs once per view model. The view event is tracked before the account fetch starts.
     */
    init {
        viewModelScope.launch(ioDispatcher) {
            onboardingAnalytics.trackFamilySetupViewed()
            accountRepository.fetchAccountInfo {
                LogUtils.d(LOG_TAG, "received account info $it")
                accountInfo = it
            }
        }
    }

    /**
     * Replaces only the colours and members, leaving the name, spinner and dialog flags as they
     * are.
     */
    fun refreshData(
        members: List<FamilyMemberUIState>,
        colors: List<ColorState>
    ) {
        viewModelScope.launch(ioDispatcher) {
            _familyStateFlow.value = _familyStateFlow.value
                .copy(availableColors = colors, familyMembers = members)
        }
    }

    /**
     * Applied synchronously on the calling thread. Each update kind touches exactly one field.
     */
    fun updateState(familyScreenUpdate: FamilyScreenUpdate) {
        when (familyScreenUpdate) {
            is FamilyScreenUpdate.FamilyName -> {
                _familyStateFlow.value =
                    _familyStateFlow.value.copy(familyName = familyScreenUpdate.name)
            }

            is FamilyScreenUpdate.SkipAddMemberDialog -> {
                _familyStateFlow.value = _familyStateFlow.value.copy(
                    showSkipDialog = familyScreenUpdate.show
                )
            }
        }
    }

    /**
     * The callback is invoked on the main dispatcher, and only after a successful upload or when
     * no upload was needed. On an error response it is never called, so the screen stays put.
     */
    fun uploadNameIfChanged(navigateToEvents: () -> Unit) {
        LogUtils.d(LOG_TAG, "uploadNameIfChanged - start")
        viewModelScope.launch(ioDispatcher) {
            LogUtils.d(LOG_TAG, "uploadNameIfChanged - in io thread")
            // Both values are read once here, so the comparison and the upload use the same
            // snapshot. For example, with a loaded name of Smith and a typed name of Smiths, they
            // differ and the upload runs.
            val info = accountInfo
            val familyName = _familyStateFlow.value.familyName
            // An unchanged name skips the network call and navigates straight away, without
            // toggling showNameSpinner.
            if (info.name != familyName) {
                // showNameSpinner is set before the call and cleared after it whether the call
                // succeeds or fails, so the flag never stays on.
                _familyStateFlow.value = _familyStateFlow.value.copy(showNameSpinner = true)
                val response = accountRepository.setAccountName(info, familyName)
                when (response) {
                    is BaseResponse.Success -> {
                        LogUtils.d(LOG_TAG, "uploadNameIfChanged - update successful")
                        // Navigation runs inside the success branch, before showNameSpinner is
                        // reset, so the reset lands after the screen has been asked to move on.
                        navigate(navigateToEvents)
                    }

                    is BaseResponse.Error -> {
                        LogUtils.d(
                            LOG_TAG,
                            "uploadNameIfChanged - upload error is ${response.code}"
                        )
                    }
                }
                _familyStateFlow.value = _familyStateFlow.value.copy(showNameSpinner = false)
            } else {
                navigate(navigateToEvents)
            }
        }
    }

    /**
     * The submit event is recorded on the caller's dispatcher before switching threads. Every
     * successful path therefore logs exactly one submit.
     */
    private suspend fun navigate(navigateToEvents: () -> Unit) {
        onboardingAnalytics.trackFamilySetupSubmitted()
        withContext(mainDispatcher) {
            navigateToEvents()
        }
    }

    /**
     * Unlike the name update, this dialog reset runs on the IO dispatcher after the skip event has
     * been tracked.
     */
    fun trackSkipFamilySetup() {
        viewModelScope.launch(ioDispatcher) {
            onboardingAnalytics.trackFamilySetupSkipped()
            _familyStateFlow.value = _familyStateFlow.value.copy(
                showSkipDialog = false
            )
        }
    }
}
