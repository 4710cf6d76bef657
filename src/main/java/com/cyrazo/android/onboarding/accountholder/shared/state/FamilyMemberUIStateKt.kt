/*
 * Converts a stored account person into UI state with added set to true. Its fields are passed by
 * position, so they must follow the constructor's name, colorIdx, email, added, id order.
 */
package com.cyrazo.android.onboarding.accountholder.shared.state

import com.cyrazo.data.model.family.AccountPersonEntity

fun AccountPersonEntity.mapToUIState(): FamilyMemberUIState {
    return FamilyMemberUIState(name, colorIndex, email, true, accountPersonId)
}
