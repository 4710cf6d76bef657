/*
 * Holds onboarding data shared across steps and derives the signed-in user from members by index.
 */
package com.cyrazo.android.onboarding

import com.cyrazo.android.onboarding.accountholder.shared.state.ColorState
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState

data class OnboardingState(
    val colors: List<ColorState> = emptyList(),
    val accountColorIdx: Int = 0,
    val suppress30DayTeaser: Boolean = false,
    val members: List<FamilyMemberUIState> = emptyList(),
    val signedInUserIdx: Int = 0,
    val accountCreator: String = "",
    val hasEvents: Boolean = false
) {
    /**
     * An out-of-range index, such as 2 with one member, yields a default FamilyMemberUIState
     * instead of throwing.
     */
    val signedInUser : FamilyMemberUIState
        get() = members.getOrNull(signedInUserIdx) ?: FamilyMemberUIState()
    val nameOfSignedInUser : String
        get() = signedInUser.name
}
