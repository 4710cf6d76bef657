/*
 * Suspend callable that passes the onboarding state to the color view model's refresh; the color
 * step launches it as an effect.
 */
package com.cyrazo.android.onboarding

import com.cyrazo.android.onboarding.familymember.color.FamilyMemberColorViewModel

internal class ColorRefreshEffect(
    private val colorViewModel: FamilyMemberColorViewModel,
    private val onboardingState: OnboardingState,
) {
    suspend operator fun invoke() {
        colorViewModel.refresh(onboardingState)
    }
}
