package com.cyrazo.android.onboarding.accountholder.sheet

import kotlinx.serialization.Serializable

/**
 * Each variant is a serializable data object, so a sheet choice can be encoded and restored by
 * kotlinx.serialization without carrying any data.
 */
sealed class OnboardingBottomSheet {
    @Serializable
    data object Create : OnboardingBottomSheet()

    @Serializable
    data object Edit : OnboardingBottomSheet()

    @Serializable
    data object Invite : OnboardingBottomSheet()
}
