/*
 * One counter drives staged visibility: each block shows once itemsShown reaches its ShownType
 * ordinal. The caller advances the counter through showNextItem, so the blocks appear one by one
 * and then stay shown.
 */
package com.cyrazo.android.onboarding.accountholder.intro

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrazo.android.compose.components.animations.CoziAnimation
import com.cyrazo.android.onboarding.accountholder.intro.enums.LineType
import com.cyrazo.android.onboarding.accountholder.intro.enums.ShownType

/**
 * The intro's items in the order of ShownType: the greeting, the logo, the coloured lines out of
 * the logo, and the "stay informed" text. Each item calls showNextItem once its animation has
 * settled, which reveals the next one; the setup button follows the last.
 */
@Composable
internal fun OnboardingIntroItems(
    itemsShown: Int,
    showNextItem: () -> Unit,
    nameOfNewUser: String,
    userIconWidth: Int
) {
    // Keyed on the name: recompositions with the same name reuse the content object, and a new
    // name builds a new one.
    val gladContent = remember(nameOfNewUser) { OnboardingGladContent(nameOfNewUser) }

    // Uses >=, so earlier blocks stay visible as the counter grows. For example, with itemsShown
    // at LINES.ordinal the greeting and logo are shown and the lines expand, while the informed
    // text stays hidden.
    CoziAnimation(
        show = itemsShown >= ShownType.TEXT_GLAD.ordinal,
        horizontalAlignment = Alignment.CenterHorizontally,
        delayOnComplete = ONBOARDING_VIEW_DELAY,
        onComplete = showNextItem
    ) {
        with(gladContent) { Content() }
    }

    // The logo block's own completion moves the counter on to LINES, which starts the line
    // expansion.
    CoziAnimation(
        show = itemsShown >= ShownType.LOGO.ordinal,
        horizontalAlignment = Alignment.CenterHorizontally,
        delayOnComplete = ONBOARDING_VIEW_DELAY,
        onComplete = showNextItem
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 40.dp),
            contentAlignment = Alignment.Center
        ) {
            LineType.entries.forEachIndexed { index, lineType ->
                AnimateLine(
                    expanded = itemsShown >= ShownType.LINES.ordinal,
                    lineType = lineType,
                    screenWidth = userIconWidth,
                    delayOnComplete = ONBOARDING_VIEW_DELAY,
                    // The lines grow together; the last one moves the intro on.
                    onComplete = if (index == LineType.entries.lastIndex) showNextItem else null
                )
            }
            // Declared after the lines, so the Box draws the logo on top of them at the centre.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                ComposableSingletonsOnboardingIntroScreen.logoCard(this)
            }
        }
    }

    // Its completion pushes the counter past TEXT_INFORMED.ordinal, a value that no block in this
    // function checks.
    CoziAnimation(
        show = itemsShown >= ShownType.TEXT_INFORMED.ordinal,
        horizontalAlignment = Alignment.CenterHorizontally,
        delayOnComplete = ONBOARDING_VIEW_DELAY,
        onComplete = showNextItem,
        content = ComposableSingletonsOnboardingIntroScreen.introText
    )
}
