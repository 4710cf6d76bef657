/*
 * Holds the immutable state of the family-member sheet. The sheet composable collects it from the
 * view model's flow and reads each field to decide what to draw.
 */
package com.cyrazo.android.onboarding.accountholder.sheet

import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState
import com.cyrazo.android.onboarding.accountholder.shared.state.SaveType
import com.cyrazo.android.onboarding.accountholder.sheet.shared.enums.EmailWarningType

/**
 * A null familyMember keeps the sheet closed. A non-null saveType shows the success snackbar even
 * while the sheet is closed.
 */
data class ModalState(
    val familyMember: FamilyMemberUIState? = null,
    val emailWarningType: EmailWarningType = EmailWarningType.NONE,
    val showNameWarning: Boolean = false,
    val showSpinner: Boolean = false,
    val showSaveError: Boolean = false,
    val includeRemoveButton: Boolean = false,
    val showRemoveDialog: Boolean = false,
    val showDuplicateEmailDialog: Boolean = false,
    val saveType: SaveType? = null
)
