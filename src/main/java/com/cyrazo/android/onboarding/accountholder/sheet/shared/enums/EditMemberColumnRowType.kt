/*
 * Enumerates two row kinds, NAME and COLOR, with no extra data.
 */
package com.cyrazo.android.onboarding.accountholder.sheet.shared.enums

enum class EditMemberColumnRowType {
    NAME, COLOR
}
