/*
 * Enumerates three warning states, NONE, INVALID and DUPLICATE, with no data.
 */
package com.cyrazo.android.onboarding.accountholder.sheet.shared.enums

enum class EmailWarningType {
    NONE, INVALID, DUPLICATE
}
