/*
 * Immutable snapshot of the family screen's colours, name, members, and dialog and spinner flags;
 * the data class `copy` yields each changed state.
 */
package com.cyrazo.android.onboarding.accountholder.family

import com.cyrazo.android.onboarding.accountholder.shared.state.ColorState
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState

/**
 * Defaults start empty: no colours or members, a blank name, nothing shown.
 */
data class FamilyUIState(
    val availableColors: List<ColorState> = emptyList(),
    val familyName: String = "",
    val familyMembers: List<FamilyMemberUIState> = emptyList(),
    val showPhotoDialog: Boolean = false,
    val showSkipDialog: Boolean = false,
    val showNameSpinner: Boolean = false,
    val showPhotoSpinner: Boolean = false,
)
