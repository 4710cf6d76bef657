/*
 * Lists the onboarding steps; the declaration order fixes each entry's ordinal.
 */
package com.cyrazo.android.onboarding.accountholder.shared.enums

enum class OnboardingStep {
    Family,
    Event,
    Confirmation,
}
