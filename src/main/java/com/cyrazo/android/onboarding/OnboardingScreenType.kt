package com.cyrazo.android.onboarding

// Matches the sealed object whose toString() equals this string; falls back to CreatorWelcome.
internal fun String.toOnboardingScreenType(): OnboardingScreenType {
    // Only object subclasses have an objectInstance; class subclasses are dropped. Unknown or
    // empty strings resolve to CreatorWelcome.
    return (OnboardingScreenType::class.sealedSubclasses.mapNotNull { it.objectInstance }
        .firstOrNull { it.toString() == this@toOnboardingScreenType })
        ?: OnboardingScreenType.CreatorWelcome
}
