/*
 * Pairs a color's display name with the hex text that is later parsed into a color int.
 */
package com.cyrazo.android.onboarding.accountholder.shared.state

data class ColorState(
    val name: String = "",
    val hexValue: String = ""
)
