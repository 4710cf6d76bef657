/*
 * Closed set of family screen updates: a new family name, or whether the skip dialog shows.
 */
package com.cyrazo.android.onboarding.accountholder.family

sealed class FamilyScreenUpdate {
    data class FamilyName(val name: String) : FamilyScreenUpdate()
    data class SkipAddMemberDialog(val show: Boolean): FamilyScreenUpdate()
}
