/*
 * Welcome variants, each pairing a background image and text colour with text placement ratios.
 */
package com.cyrazo.android.onboarding.shared

import androidx.compose.ui.graphics.Color
import com.cyrazo.android.R
import com.cyrazo.android.compose.ui.theme.OnboardingFamilyMemberWelcome

/**
 * Ratios are fractions of the drawn image size: x sets where lines start, y where the welcome line
 * ends.
 */
enum class OnboardingWelcomeType(
    val backgroundResourceId: Int,
    val startXPositionAsRatioToBackgroundWidth: Double,
    val endYPositionAsRatioToBackgroundHeight: Double,
    val textColor: Color,
) {
    ACCOUNT_HOLDER(R.drawable.ic_cozi_header_blue, 0.125, 0.475, Color.White),
    FAMILY_MEMBER(
        R.drawable.magic_link_top_bubble, 0.1, 0.475, OnboardingFamilyMemberWelcome
    ),
}
