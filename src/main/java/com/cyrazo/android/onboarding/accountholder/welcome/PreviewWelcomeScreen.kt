/*
 * Renders OnboardingWelcomeScreen in four preview states. Each one builds a WelcomeState and
 * passes no-op lambdas for every callback, so a preview shows a fixed state that never changes.
 * Every preview uses the same three-entry radioButtonRandomSort order, so the selection index
 * always points to a known option. The states step from no selection, to a non-Other choice, to
 * the Other choice, and then to Other with typed text.
 */
package com.cyrazo.android.onboarding.accountholder.welcome

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

/**
 * Leaves radioButtonSelectedIdx at its default of -1, which matches no index of the three-entry
 * list (valid indices run 0 to 2).
 */
@Preview
@Composable
fun PreviewWelcomeScreenWithDialogUnselected() {
    WelcomeState(radioButtonRandomSort = listOf("Friends", "Family", "Other")).let { state ->
        OnboardingWelcomeScreen(
            welcomeState = state,
            nameOfNewUser = "Benjamin",
            onSelectedRadioButton = {},
            onUpdateOtherOption = {},
            onConfirmedOption = {},
            onDismiss = {},
            onMadeQuoteVisible = {},
            navigateToIntro = {},
        )
    }
}

@Preview
@Composable
fun PreviewWelcomeScreenWithDialogNonOtherSelected() {
    // Index 0 selects "Friends", the first entry; showOtherField stays false.
    WelcomeState(
        radioButtonSelectedIdx = 0,
        radioButtonRandomSort = listOf("Friends", "Family", "Other")
    ).let { state ->
        OnboardingWelcomeScreen(
            welcomeState = state,
            nameOfNewUser = "Benjamin",
            onSelectedRadioButton = {},
            onUpdateOtherOption = {},
            onConfirmedOption = {},
            onDismiss = {},
            onMadeQuoteVisible = {},
            navigateToIntro = {},
        )
    }
}

@Preview
@Composable
fun PreviewWelcomeScreenWithDialogOtherSelected() {
    // Index 2 is "Other" in this list, so showOtherField is set true to match it.
    WelcomeState(
        radioButtonSelectedIdx = 2,
        showOtherField = true,
        radioButtonRandomSort = listOf("Friends", "Family", "Other")
    ).let { state ->
        OnboardingWelcomeScreen(
            welcomeState = state,
            nameOfNewUser = "Benjamin",
            onSelectedRadioButton = {},
            onUpdateOtherOption = {},
            onConfirmedOption = {},
            onDismiss = {},
            onMadeQuoteVisible = {},
            navigateToIntro = {},
        )
    }
}

@Preview
@Composable
fun PreviewWelcomeScreenWithDialogOtherContentsFilled() {
    // Same as the Other preview, plus otherFieldContents filled in.
    WelcomeState(
        radioButtonSelectedIdx = 2,
        showOtherField = true,
        otherFieldContents = "Frank",
        radioButtonRandomSort = listOf("Friends", "Family", "Other")
    ).let { state ->
        OnboardingWelcomeScreen(
            welcomeState = state,
            nameOfNewUser = "Benjamin",
            onSelectedRadioButton = {},
            onUpdateOtherOption = {},
            onConfirmedOption = {},
            onDismiss = {},
            onMadeQuoteVisible = {},
            navigateToIntro = {},
        )
    }
}
