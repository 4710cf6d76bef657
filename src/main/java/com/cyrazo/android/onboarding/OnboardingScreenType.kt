/*
 * Declares the onboarding destinations as serializable types that navController.navigate takes as
 * routes. Object destinations cover the creator and member flows, and CreatorConfirmation carries
 * an event's details as route arguments. toOnboardingScreenType maps a stored string back to an
 * object destination.
 */
package com.cyrazo.android.onboarding

import com.cyrazo.android.onboarding.accountholder.events.enums.ReminderType
import com.cyrazo.data.model.calendar.enums.RecurrenceType
import kotlinx.serialization.Serializable

/**
 * Data objects print their plain name, so "MemberColor" round-trips through toString() and
 * toOnboardingScreenType back to MemberColor.
 */
sealed class OnboardingScreenType {
    // ACCOUNT_CREATOR
    @Serializable
    data object CreatorWelcome : OnboardingScreenType()

    @Serializable
    data object CreatorIntro : OnboardingScreenType()

    @Serializable
    data object CreatorFamily : OnboardingScreenType()

    @Serializable
    data object CreatorEvent : OnboardingScreenType()

    /**
     * This is the only destination with arguments. Being a class, it has no objectInstance, so
     * toOnboardingScreenType never returns it and falls back to CreatorWelcome.
     */
    @Serializable
    data class CreatorConfirmation(
        val eventName: String,
        val attendeeColorIndices: List<Int>,
        val attendeeNames: List<String>,
        val startDateTime: Long,
        val endDateTime: Long,
        val recurrenceType: RecurrenceType,
        val reminderType: ReminderType,
    ) : OnboardingScreenType()

    // ACCOUNT_MEMBER
    @Serializable
    data object MemberWelcome : OnboardingScreenType()

    @Serializable
    data object MemberIntro : OnboardingScreenType()

    @Serializable
    data object MemberName : OnboardingScreenType()

    @Serializable
    data object MemberEmail : OnboardingScreenType()

    @Serializable
    data object MemberColor : OnboardingScreenType()

    @Serializable
    data object MemberNextStep : OnboardingScreenType()
}

// Matches the sealed object whose toString() equals this string; falls back to CreatorWelcome.
internal fun String?.toOnboardingScreenType(): OnboardingScreenType {
    // Only object subclasses have an objectInstance; class subclasses are dropped. Null, unknown
    // or empty strings resolve to CreatorWelcome.
    return (OnboardingScreenType::class.sealedSubclasses.mapNotNull { it.objectInstance }
        .firstOrNull { it.toString() == this@toOnboardingScreenType })
        ?: OnboardingScreenType.CreatorWelcome
}
