/*
 * Checks the welcome step's attribution question with the real options array from the app's
 * resources and an analytics object that records only attributionQuestion values. The view model
 * shuffles the labels into radioButtonRandomSort. The test picks an option by its label, confirms
 * it, and expects the property that matches the label's position in the unshuffled array.
 */
package com.cyrazo.android.onboarding

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cyrazo.android.R
import com.cyrazo.android.onboarding.accountholder.welcome.OnboardingWelcomeViewModel
import com.cyrazo.data.analytics.OnboardingAnalyticsImpl
import com.cyrazo.data.analytics.SegmentAnalytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Welcome step: the "how did you hear about us" answer is reported under the property of
 * the label the user picked, although the labels are shown in random order; "Other" stays last
 * and sends the typed text.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OnboardingWelcomeAttributionTest {
    /**
     * The value lists of attributionQuestion events in sending order; after each confirm only the
     * last one is checked.
     */
    private val sent = mutableListOf<List<Any>>()
    private val segment = object : SegmentAnalytics {
        override fun identifyUser(accountPersonId: String, email: String) = Unit
        override fun trackEvent(eventName: String, keys: Array<String>, values: Array<out Any>) {
            if (eventName == "attributionQuestion") sent.add(values.toList())
        }
        override fun reset() = Unit
    }
    private val options = ApplicationProvider.getApplicationContext<Application>()
        .resources.getStringArray(R.array.onboarding_hear_options)
    /**
     * Property names in the order of the resource array, so the label at resource index 3 must
     * report properties[3]; the array's last entry, Other, has no entry here.
     */
    private val properties = listOf("anotherApp", "appStoreSearch", "websiteBlog", "socialMedia", "friendFamily", "onlineSearch")

    @Test
    fun pickedLabelIsReportedWithItsOwnPropertyAndOtherSendsItsText() {
        val viewModel = OnboardingWelcomeViewModel(OnboardingAnalyticsImpl(segment))
        viewModel.initialize(options)
        val shown = viewModel.welcomeFlow.value.radioButtonRandomSort
        assertEquals(options.last(), shown.last())

        // The label's index in the shuffled list, for example 1 if it was shuffled into second
        // place; the report must still carry the property of resource index 3.
        val picked = shown.indexOf(options[3])
        viewModel.onSelectedRadioButton(picked)
        viewModel.onConfirmedOption()
        assertEquals(listOf("submitted", properties[3]), sent.last())

        // The last shown row is Other, which was checked above to stay last; with it picked, the
        // typed text is sent after the property.
        viewModel.onSelectedRadioButton(shown.lastIndex)
        viewModel.onUpdateForOtherOption("a neighbour")
        viewModel.onConfirmedOption()
        assertEquals(listOf("submitted", "other", "a neighbour"), sent.last())
    }
}
