/*
 * Wraps the family view model as a plain (FamilyScreenUpdate) -> Unit function, so any holder of
 * that function type feeds each update into updateState.
 */
package com.cyrazo.android.onboarding

import com.cyrazo.android.onboarding.accountholder.family.FamilyScreenUpdate
import com.cyrazo.android.onboarding.accountholder.family.OnBoardingFamilyViewModel

internal class FamilyScreenUpdateHandler(
    private val familyViewModel: OnBoardingFamilyViewModel
) : (FamilyScreenUpdate) -> Unit {
    override fun invoke(familyScreenUpdate: FamilyScreenUpdate) {
        familyViewModel.updateState(familyScreenUpdate)
    }
}
