/*
 * Holds the intro's reveal counter as a StateFlow that starts at 0 and reports intro analytics.
 * showNextItem raises the counter by one with no upper bound, while trackSetupFamily only records
 * the submit event.
 */
package com.cyrazo.android.onboarding.accountholder.intro

import androidx.lifecycle.ViewModel

import com.cyrazo.data.analytics.OnboardingAnalytics

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class OnboardingIntroViewModel @Inject constructor(
    private val onboardingAnalytics: OnboardingAnalytics
): ViewModel() {

    private val _introFlow = MutableStateFlow(0)
    val introFlow: StateFlow<Int> = _introFlow.asStateFlow()

    init {
        // This runs once per ViewModel instance, so the viewed event is not sent again after
        // configuration changes.
        onboardingAnalytics.trackIntroViewed()
    }

    /**
     * Updates the state to show the next intro composable
     */
    fun showNextItem() {
        _introFlow.value += 1
    }

    /**
     * Called when user clicks on setup
     */
    fun trackSetupFamily() {
        onboardingAnalytics.trackIntroSubmitted()
    }
}
