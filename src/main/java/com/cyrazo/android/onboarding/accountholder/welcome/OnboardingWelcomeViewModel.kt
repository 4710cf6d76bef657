/*
 * Keeps the attribution and welcome screen state in a StateFlow of WelcomeState and reports user
 * actions to OnboardingAnalytics. initialize must run before the other calls. It shuffles the
 * option strings once and keeps the last one, "Other", at the end. It also builds a list of
 * segment keys in the same shuffled order, so a selected index maps to its key. The remaining
 * methods replace the state with modified copies, and confirm and dismiss both hide the dialog
 * before logging the welcome view.
 */
package com.cyrazo.android.onboarding.accountholder.welcome

import androidx.lifecycle.ViewModel

import com.cyrazo.data.analytics.OnboardingAnalytics

import javax.inject.Inject

import kotlin.random.Random

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class OnboardingWelcomeViewModel @Inject constructor(
    private val onboardingAnalytics: OnboardingAnalytics
) : ViewModel() {

    companion object {
        private const val PROPERTY_OTHER = "other"
    }

    private val _welcomeFlow = MutableStateFlow(WelcomeState())
    val welcomeFlow: StateFlow<WelcomeState> = _welcomeFlow.asStateFlow()

    /**
     * Paired by position with the options array minus its last entry, and consumed by initialize.
     */
    private val segmentProperties = mutableListOf("anotherApp", "appStoreSearch", "websiteBlog", "socialMedia", "friendFamily", "onlineSearch")

    // given the other randomly sorted list of the segment properties we can map into it to get the proper segment property
    private val mapStringResourceToSegmentProperty = mutableListOf<String>()

    fun initialize(options: Array<String>) {
        // Runs only while no shuffled list exists, so repeated calls neither reshuffle nor track
        // the view again. An empty options array leaves the state unchanged.
        if (_welcomeFlow.value.radioButtonRandomSort.isEmpty()) {
            onboardingAnalytics.trackAttributionViewed()

            val copy = options.toMutableList()
            val returnList = mutableListOf<String>()
            copy.removeLastOrNull()?.let { last ->
                while (copy.size > 0 && segmentProperties.size > 0) {
                    val rand = Random.nextInt(copy.size)
                    // The same random index is removed from both lists, which keeps them aligned.
                    // For example, with options [A,B,C,D,E,F,Other], rand 2 moves C together with
                    // "websiteBlog".
                    returnList.add(copy.removeAt(rand)) // randomly selects a radio button and moves it to a separate list
                    mapStringResourceToSegmentProperty.add(segmentProperties.removeAt(rand))
                }
                returnList.add(last) // adds "Other" option back to the end of the list
                _welcomeFlow.value = _welcomeFlow.value.copy(
                    radioButtonRandomSort = returnList.toList()
                )
            }
        }
    }

    fun onSelectedRadioButton(listIdx: Int) {
        with (_welcomeFlow.value) {
            // Selecting the same row again does nothing.
            if (listIdx != this.radioButtonSelectedIdx) {
                _welcomeFlow.value = copy(
                    radioButtonSelectedIdx = listIdx,
                    showOtherField = listIdx == this.radioButtonRandomSort.size - 1 // user selects "Other"
                )
            }
        }
    }

    fun onUpdateForOtherOption(otherFieldContents: String) {
        _welcomeFlow.value = _welcomeFlow.value.copy(
            otherFieldContents = otherFieldContents
        )
    }

    fun onConfirmedOption() {
        with (_welcomeFlow.value) {
            if (this.radioButtonSelectedIdx >= 0 && this.radioButtonSelectedIdx < this.radioButtonRandomSort.size) {
                // showOtherField is true only when the last index is chosen, so the typed text is
                // sent under "other".
                if (this.showOtherField) {
                    onboardingAnalytics.trackAttributionSubmitted(PROPERTY_OTHER, this.otherFieldContents)
                }
                else if (this.radioButtonSelectedIdx < mapStringResourceToSegmentProperty.size) {
                    onboardingAnalytics.trackAttributionSubmitted(mapStringResourceToSegmentProperty[this.radioButtonSelectedIdx], "")
                }
            }
        }

        // The dialog is hidden even if nothing was tracked.
        _welcomeFlow.value = _welcomeFlow.value.copy(
            showDialog = false
        )

        onboardingAnalytics.trackWelcomeViewed()
    }

    fun dismissDialog() {
        onboardingAnalytics.trackAttributionSkipped()
        _welcomeFlow.value = _welcomeFlow.value.copy(
            showDialog = false
        )

        onboardingAnalytics.trackWelcomeViewed()
    }

    /**
     * For the quotes animation
     */
    fun animatedQuote(quoteListIdx: Int) {
        with(_welcomeFlow.value) {
            // The counter advances only when the index equals the current count. For example, with
            // quotesShown at 2, a call with 2 makes it 3, and a repeated call with 2 changes
            // nothing.
            if (quoteListIdx == this.quotesShown) {
                _welcomeFlow.value = this.copy(
                    quotesShown = this.quotesShown + 1
                )
            }
        }
    }

    fun trackTapToContinue() {
        onboardingAnalytics.trackWelcomeSubmitted()
    }



}
