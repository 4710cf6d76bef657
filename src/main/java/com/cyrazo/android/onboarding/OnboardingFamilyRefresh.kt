/*
 * Reloads the family view model from the shared onboarding state: invoke passes the state's
 * current members and colors to refreshData from a suspend call.
 */
package com.cyrazo.android.onboarding

import com.cyrazo.android.onboarding.accountholder.family.OnBoardingFamilyViewModel
import kotlinx.coroutines.CoroutineScope

internal class OnboardingFamilyRefresh(
    private val familyViewModel: OnBoardingFamilyViewModel,
    private val onboardingState: OnboardingState
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        familyViewModel.refreshData(
            onboardingState.members,
            onboardingState.colors
        )
    }
}
