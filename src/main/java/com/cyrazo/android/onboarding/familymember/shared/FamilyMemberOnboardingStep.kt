package com.cyrazo.android.onboarding.familymember.shared

/**
 * Enum that represents all the possible family member onboarding screens.
 */
enum class FamilyMemberOnboardingStep {
    /**
     * Declaration order sets each step's ordinal, so reordering these changes any code that relies
     * on ordinal position.
     */
    Name,
    Color,
    Email
}
