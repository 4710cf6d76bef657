/*
 * Builds the onboarding screen's state by gathering client configuration, account, family and
 * calendar data into one OnboardingState, which is exposed as a StateFlow. A single coroutine on
 * the injected dispatcher starts when the ViewModel is created and waits for the client
 * configuration first. It then launches three child coroutines that run side by side. Each child
 * takes the current state and replaces it with a copy that changes only its own fields, so
 * collectors see partial updates as each source answers. Nothing needs to be called from outside;
 * the UI only observes onboardingFlow.
 */
package com.cyrazo.android.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrazo.android.onboarding.accountholder.shared.state.mapToUiState
import com.cyrazo.android.onboarding.accountholder.shared.state.mapToUIState
import com.cyrazo.data.model.ClientConfiguration
import com.cyrazo.data.model.calendar.enums.ItemType
import com.cyrazo.data.model.calendar.enums.toItemType
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.android.util.SecurePreferences
import com.cyrazo.data.repository.account.AccountRepository
import com.cyrazo.data.repository.calendar.CalendarRepository
import com.cyrazo.data.repository.config.ClientConfigRepository
import com.cyrazo.data.repository.family.FamilyRepository
import com.cyrazo.data.util.DateUtils
import com.cyrazo.data.util.LogUtils
import com.cyrazo.data.util.addMonths
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The repositories and preferences are used only inside init, so only the dispatcher is kept as a
 * property.
 */
class OnboardingViewModel @Inject constructor(
    securePreferences: SecurePreferences,
    familyRepository: FamilyRepository,
    accountRepository: AccountRepository,
    calendarRepository: CalendarRepository,
    configRepository: ClientConfigRepository,
    private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {

    companion object {
        private const val LOG_TAG = "OnboardingViewModel"
    }

    /**
     * Mutable backing state, written only by the coroutines started in init; it starts from
     * OnboardingState defaults.
     */
    private val _onboardingFlow = MutableStateFlow(OnboardingState())
    val onboardingFlow: StateFlow<OnboardingState> = _onboardingFlow.asStateFlow()

    init {
        viewModelScope.launch(ioDispatcher) {
            val response = configRepository.getClientConfiguration()
            // If the configuration call fails, colors and suppress30DayTeaser keep their defaults,
            // but the three child loads below still start.
            if (response is BaseResponse.Success) {
                // obtaining attendee colors
                val colorsList = response.data.app.colors.attendeeList.map {
                    it.mapToUiState()
                }
                _onboardingFlow.value = _onboardingFlow.value.copy(
                    colors = colorsList,
                    suppress30DayTeaser = response.data.featureEnabled(
                        ClientConfiguration.Feature.Suppress30DayTeaser
                    ),
                )
            }

            // Starts only after the configuration request has returned; from here the account,
            // family and calendar loads run concurrently as children of the outer coroutine.
            launch {
                accountRepository.fetchAccountInfo { accountEntity ->
                    // obtaining account attendee color
                    val accountPersonId = accountEntity.colorIndex
                    _onboardingFlow.value = _onboardingFlow.value.copy(
                        accountColorIdx = accountPersonId
                    )
                }
            }

            launch {
                // signedInUserIdx is -1 when no member matches the stored accountPersonId.
                // accountCreator falls back to the first member, and to an empty string when
                // the list is empty.
                familyRepository.fetchFamilyMembers { familyMembers ->
                    LogUtils.d(LOG_TAG, "received family members ${familyMembers.joinToString { it.name }}")
                    // obtaining family members
                    _onboardingFlow.value = _onboardingFlow.value.copy(
                        members = familyMembers.map { it.mapToUIState() },
                        signedInUserIdx = familyMembers.indexOfFirst { it.accountPersonId == securePreferences.getString("accountPersonId") },
                        accountCreator = (familyMembers.find { it.accountCreator } ?: familyMembers.firstOrNull())?.name.orEmpty()
                    )
                }
            }

            launch {
                // obtaining calendar events
                val start = DateUtils.truncateToDay(Date())
                calendarRepository.loadThreeCalendarMonthEntities(date = start)
                calendarRepository.fetchEvents(
                    dateTimeOfFirstDay = start.time,
                    dateTimeOfLastDay = start.addMonths(1).time,
                    includeBirthdays = false,
                ) { events ->
                    LogUtils.d(LOG_TAG, "hasEvents: ${_onboardingFlow.value.hasEvents} -> ${events.isNotEmpty()}")
                    // hasEvents is true only if some list in the returned map holds an event whose
                    // itemType maps to appointment; a null itemType never counts. For example, one
                    // day with a single appointment gives true, while an empty map gives false.
                    _onboardingFlow.value = _onboardingFlow.value.copy(
                        hasEvents = events.values.any {
                            it.any { event ->
                                event.itemType?.toItemType() == ItemType.appointment
                            }
                        }
                    )
                }
            }
        }
    }
}
