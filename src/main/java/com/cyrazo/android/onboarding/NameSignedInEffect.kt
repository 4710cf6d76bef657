/*
 * Suspend callable that sends the signed-in user's name from the onboarding state to the name view
 * model as a name update event; the name step launches it as an effect.
 */
package com.cyrazo.android.onboarding

import com.cyrazo.android.onboarding.familymember.name.FamilyMemberNameViewModel
import com.cyrazo.android.onboarding.familymember.name.NameUpdateEvent

internal class NameSignedInEffect(
    private val nameViewModel: FamilyMemberNameViewModel,
    private val onboardingState: OnboardingState,
) {
    suspend operator fun invoke() {
        nameViewModel.onUpdateEvent(
            NameUpdateEvent.NameEvent(
                onboardingState.nameOfSignedInUser
            )
        )
    }
}
