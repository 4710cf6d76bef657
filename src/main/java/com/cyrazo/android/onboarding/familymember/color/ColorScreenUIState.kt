/*
 * Holds the color screen's state: the selected color index, spinner and save-error flags, the
 * available colors, the family members and the signed-in member's position.
 */
package com.cyrazo.android.onboarding.familymember.color

import com.cyrazo.android.onboarding.accountholder.shared.state.ColorState
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState

data class ColorScreenUIState(
    val colorIdx: Int = 0,
    val showSpinner: Boolean = false,
    val showSaveError: Boolean = false,
    val availableColors: List<ColorState> = emptyList(),
    val members: List<FamilyMemberUIState> = emptyList(),
    val signedInUserIdx: Int = 0
)
