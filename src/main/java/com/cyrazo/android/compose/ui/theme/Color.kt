/*
 * Defines the app's fixed color constants and a shared disabled opacity, each color written as a
 * 0xAARRGGBB literal whose leading byte is opacity.
 */
package com.cyrazo.android.compose.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * A 0 to 1 opacity factor for disabled content that no color in this file applies.
 */
const val DisabledAlpha = 0.38f

val DarkTeal = Color(0xFF4498D1)
val ThreeDayEvent = Color(0xFFF3FAFD)
val ThreeDayEventPressed = Color(0xFFE0F2FA)
val Black = Color(0xFF000000)
val Error = Color(0xFFB31010)
val ErrorBackground = Color(0xFFFFE9E9)
/**
 * Shares DarkTeal's RGB with a lower leading byte, so it is a faint tint of DarkTeal, just as
 * ErrorViewBorder is of Error.
 */
val MealPlanningScreenBackground = Color(0x1A4498D1)
val MealPlanningLightGray = Color(0x1F767680)
val MealPlanningGray = Color(0xCA3C3C43)
val MealPlanningNewRecipeTint = Color(0xFF009ADE)
val MealPlanningBetaCerulean = Color(0xFF066D77)
val ErrorViewBorder = Color(0x33B31010)
val ErrorViewRetry = Color(0xFF1C1C1E)
val ClearSearchGray = Color(0x993C3C43)

val Purple = Color(0xFF9B55B3)
val Orange = Color(0xFFED6526)
val Teal = Color(0xFF30A5BA)
val Yellow = Color(0xFFFAC64B)

val TranslucentGray = Color(0x9A3C3C43)
/**
 * Keeps DarkTeal's RGB and sets its opacity to 20%.
 */
val TranslucentDarkTeal = DarkTeal.copy(alpha = 0.2f)

val OnboardingFamilyBackground = Color(0xFFF5F5F5)
val OnboardingRemoveBackground = Color(0xFFFFE9E9)
val OnboardingDateTimeBackground = Color(0xFFF2F2F7)
val SecondaryButtonBackground = Color(0xFFE7F7FF)
val OnboardingFamilyMemberWelcome = Color(0xFF717171)

val ChoresBackground = Color(0xFFECF5FA)
val NeutralGray = Color(0xFFF2F2F7)
val ChoresHintGray = Color(0x3C3C434A)

val BackToSchoolTag = Color(0xFFF26B3A)
val BackToSchoolAdded = Color(0xFF8E8E93)
val BackToSchoolBottomGradient = Color(0xFFE5E5EA)
