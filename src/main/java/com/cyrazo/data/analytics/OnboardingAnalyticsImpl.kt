/*
 * Records onboarding activity under two event names: attributionQuestion for the attribution
 * question and onboardingAction for every step screen. Step events pair an action key with a step
 * key, so each method sends one fixed action value and one fixed step value from the companion
 * constants. Only trackAttributionSubmitted builds its arrays from input, and
 * trackAddMemberDuplicateEmail adds an error pair in front. The SegmentAnalytics instance comes
 * through the injected constructor and no other state is kept, so calls may come in any order.
 */
package com.cyrazo.data.analytics

import javax.inject.Inject

class OnboardingAnalyticsImpl @Inject constructor(private val segment: SegmentAnalytics) :
    OnboardingAnalytics {

    override fun trackAttributionViewed() {
        segment.trackEvent(ATTRIBUTION_EVENT, arrayOf("action"), arrayOf("viewed"))
    }

    override fun trackAttributionSubmitted(attributionResponse: String, attributionDetails: String) {
        // Keys and values are declared before the branch so each branch assigns both exactly once
        // and the final trackEvent call is shared.
        val keys: Array<String>
        val values: Array<Any>

        // Only an exact, case-sensitive match on "other" carries the details. For example,
        // ("other", "podcast") sends three pairs with otherDetail set to "podcast", while
        // ("friend", "podcast") sends two pairs and drops the details.
        if (attributionResponse == RESPONSE_OTHER) {
            keys = arrayOf("action", ATTRIBUTION_RESPONSE, ATTRIBUTION_DETAIL)
            values = arrayOf(ACTION_SUBMITTED, RESPONSE_OTHER, attributionDetails)
        } else {
            keys = arrayOf("action", ATTRIBUTION_RESPONSE)
            values = arrayOf(ACTION_SUBMITTED, attributionResponse)
        }
        segment.trackEvent(ATTRIBUTION_EVENT, keys, values)
    }

    override fun trackAttributionSkipped() {
        segment.trackEvent(ATTRIBUTION_EVENT, arrayOf("action"), arrayOf(ACTION_SKIPPED))
    }

    override fun trackWelcomeViewed() {
        segment.trackEvent(ONBOARDING_EVENT, arrayOf("action", ONBOARDING_STEP), arrayOf("viewed", STEP_WELCOME))
    }

    override fun trackWelcomeSubmitted() {
        segment.trackEvent(ONBOARDING_EVENT, arrayOf("action", ONBOARDING_STEP), arrayOf(ACTION_SUBMITTED, STEP_WELCOME))
    }

    override fun trackIntroViewed() {
        segment.trackEvent(ONBOARDING_EVENT, arrayOf("action", ONBOARDING_STEP), arrayOf("viewed", STEP_INTRO))
    }

    override fun trackIntroSubmitted() {
        segment.trackEvent(ONBOARDING_EVENT, arrayOf("action", ONBOARDING_STEP), arrayOf(ACTION_SUBMITTED, STEP_INTRO))
    }

    override fun trackFamilySetupViewed() {
        segment.trackEvent(ONBOARDING_EVENT, arrayOf("action", ONBOARDING_STEP), arrayOf("viewed", STEP_FAMILY_SETUP))
    }

    /**
     * Skips on step screens send ACTION_SKIP ("skip"), while trackAttributionSkipped sends
     * ACTION_SKIPPED ("skipped"); the two values are distinct.
     */
    override fun trackFamilySetupSkipped() {
        segment.trackEvent(ONBOARDING_EVENT, arrayOf("action", ONBOARDING_STEP), arrayOf(ACTION_SKIP, STEP_FAMILY_SETUP))
    }

    override fun trackFamilySetupSubmitted() {
        segment.trackEvent(ONBOARDING_EVENT, arrayOf("action", ONBOARDING_STEP), arrayOf(ACTION_SUBMITTED, STEP_FAMILY_SETUP))
    }

    override fun trackAddMemberViewed() {
        segment.trackEvent(ONBOARDING_EVENT, arrayOf("action", ONBOARDING_STEP), arrayOf("viewed", STEP_ADD_MEMBER))
    }

    override fun trackAddMemberSubmitted() {
        segment.trackEvent(ONBOARDING_EVENT, arrayOf("action", ONBOARDING_STEP), arrayOf(ACTION_SUBMITTED, STEP_ADD_MEMBER))
    }

    /**
     * Puts the error pair ahead of the usual action and step pairs and reports the action as
     * submitted on the addMember step. The three keys must stay aligned with the three values.
     */
    override fun trackAddMemberDuplicateEmail() {
        segment.trackEvent(
            ONBOARDING_EVENT,
            arrayOf(ADD_MEMBER_ERROR, "action", ONBOARDING_STEP),
            arrayOf(ACTION_DUPLICATE_EMAIL, ACTION_SUBMITTED, STEP_ADD_MEMBER)
        )
    }

    override fun trackAddMemberCancelled() {
        segment.trackEvent(ONBOARDING_EVENT, arrayOf("action", ONBOARDING_STEP), arrayOf(ACTION_BACK, STEP_ADD_MEMBER))
    }

    override fun trackAddEventViewed() {
        segment.trackEvent(ONBOARDING_EVENT, arrayOf("action", ONBOARDING_STEP), arrayOf("viewed", STEP_EVENT))
    }

    override fun trackAddEventSkipped() {
        segment.trackEvent(ONBOARDING_EVENT, arrayOf("action", ONBOARDING_STEP), arrayOf(ACTION_SKIP, STEP_EVENT))
    }

    override fun trackAddEventBackingOut() {
        segment.trackEvent(ONBOARDING_EVENT, arrayOf("action", ONBOARDING_STEP), arrayOf(ACTION_BACK, STEP_EVENT))
    }

    override fun trackAddEventSubmitted() {
        segment.trackEvent(ONBOARDING_EVENT, arrayOf("action", ONBOARDING_STEP), arrayOf(ACTION_SUBMITTED, STEP_EVENT))
    }

    /**
     * The action value here is the addMember step name, with addEvent as the step.
     */
    override fun trackAddEventOpenAddMember() {
        segment.trackEvent(ONBOARDING_EVENT, arrayOf("action", ONBOARDING_STEP), arrayOf(STEP_ADD_MEMBER, STEP_EVENT))
    }

    override fun trackConfirmationViewed() {
        segment.trackEvent(ONBOARDING_EVENT, arrayOf("action", ONBOARDING_STEP), arrayOf("viewed", STEP_CONFIRMATION))
    }

    override fun trackConfirmationSubmitted() {
        segment.trackEvent(ONBOARDING_EVENT, arrayOf("action", ONBOARDING_STEP), arrayOf(ACTION_SUBMITTED, STEP_CONFIRMATION))
    }

    override fun trackConfirmationAddAnotherEvent() {
        segment.trackEvent(ONBOARDING_EVENT, arrayOf("action", ONBOARDING_STEP), arrayOf(ACTION_ADD_ANOTHER, STEP_CONFIRMATION))
    }

    /**
     * All constants are private, and only the attribution response and details strings come from
     * callers.
     */
    companion object {
        private const val ONBOARDING_EVENT = "onboardingAction"
        private const val ATTRIBUTION_EVENT = "attributionQuestion"

        // common Result values
        private const val ACTION_SKIP = "skip"
        private const val ACTION_SKIPPED = "skipped"
        private const val ACTION_SUBMITTED = "submitted"

        // ONBOARDING_EVENT keys
        private const val ONBOARDING_STEP = "step"
        // ATTRIBUTION_RESPONSE values
        private const val RESPONSE_OTHER = "other"

        // ATTRIBUTION keys
        private const val ATTRIBUTION_RESPONSE = "attributionResponse"
        private const val ATTRIBUTION_DETAIL = "otherDetail"

        // ONBOARDING_STEP values
        private const val STEP_WELCOME = "welcome"
        private const val STEP_INTRO = "intro"
        private const val STEP_FAMILY_SETUP = "familySetup"
        private const val STEP_ADD_MEMBER = "addMember"
        private const val STEP_EVENT = "addEvent"
        private const val STEP_CONFIRMATION = "viewEvent"

        // error key and other action values
        private const val ADD_MEMBER_ERROR = "error"
        private const val ACTION_DUPLICATE_EMAIL = "duplicateEmail"
        private const val ACTION_BACK = "back"
        private const val ACTION_ADD_ANOTHER = "addAnother"
    }
}
