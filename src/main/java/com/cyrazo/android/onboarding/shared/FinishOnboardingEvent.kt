package com.cyrazo.android.onboarding.shared

/**
 * An event used to indicate the completion of an onboarding sequence.
 */
sealed class FinishOnboardingEvent {
    /**
     * Onboarding is finished and we should navigate the user to the Home screen
     */
    data object GoToHome : FinishOnboardingEvent()

    /**
     * Onboarding is finished and we should navigate the user to the Calendar screen
     */
    data object GoToCalendar : FinishOnboardingEvent()


    /**
     * Finish onboarding for AccountHolder and navigate to the event with [newEventStartTime].
     * if [goToEdit] is true, navigate to edit event screen otherwise navigate to read event screen.
     */
    data class FinishAccountHolder(
        val newEventStartTime: Long, val goToEdit: Boolean
    ) : FinishOnboardingEvent()

    /**
     * Onboarding is finished and we should navigate the user to the Lists screen
     */
    data object GoToLists : FinishOnboardingEvent()

    /**
     * Onboarding is finished and we should navigate the user to the Recipes screen
     */
    data object GoToRecipes : FinishOnboardingEvent()

    /**
     * Onboarding is finished and we should navigate user to the confirmation screen
     */
    data object GoToConfirmation : FinishOnboardingEvent()
}
