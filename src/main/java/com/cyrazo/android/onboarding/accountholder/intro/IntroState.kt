/*
 * Immutable state holding a count of items shown, which starts at zero.
 */
package com.cyrazo.android.onboarding.accountholder.intro

data class IntroState(val itemsShown: Int = 0)
