/*
 * Declares the attribution question events and the onboarding flow events, grouped by step from
 * welcome through confirmation. Each step has a view event plus the ways its screen can be left,
 * such as submit, skip, back or a duplicate email.
 */
package com.cyrazo.data.analytics

interface OnboardingAnalytics {
    fun trackAttributionViewed()
    fun trackAttributionSubmitted(attributionResponse: String, attributionDetails: String)
    fun trackAttributionSkipped()

    fun trackWelcomeViewed()
    fun trackWelcomeSubmitted()

    fun trackIntroViewed()
    fun trackIntroSubmitted()

    fun trackFamilySetupViewed()
    fun trackFamilySetupSkipped()
    fun trackFamilySetupSubmitted()

    fun trackAddMemberViewed()
    fun trackAddMemberSubmitted()
    fun trackAddMemberDuplicateEmail()
    fun trackAddMemberCancelled()

    fun trackAddEventViewed()
    fun trackAddEventSubmitted()
    fun trackAddEventSkipped()
    fun trackAddEventBackingOut()
    fun trackAddEventOpenAddMember()

    fun trackConfirmationViewed()
    fun trackConfirmationSubmitted()
    fun trackConfirmationAddAnotherEvent()
}
