/*
 * Renders the onboarding step where a family member's first name is entered, driven entirely by a
 * NameState and reporting changes back through callbacks. While showSpinner is set, only a loading
 * indicator is drawn. Otherwise the screen shows a name input card, a save-error snackbar and a
 * progress footer. Text edits and snackbar dismissal flow out as NameUpdateEvent values to
 * updateEvent, so the screen keeps no state of its own and only changes when the caller passes a
 * new NameState. The four previews cover the normal, warning, loading and save-error states.
 */
package com.cyrazo.android.onboarding.familymember.name

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziLoading
import com.cyrazo.android.compose.components.dialogs.CoziSnackbar
import com.cyrazo.android.compose.components.inputs.CoziAccessibleInputWithWarning
import com.cyrazo.android.compose.components.layouts.CoziColumnWithBackground
import com.cyrazo.android.compose.components.progress.CoziProgressElevatedView
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.onboarding.familymember.shared.FamilyMemberOnboardingStep

/**
 * Holds no state itself: the input shows nameState.name, so typed text only appears if the caller
 * applies each NameEvent to the state it passes back in.
 */
@Composable
internal fun FamilyMemberNameScreen(
    nameState: NameState,
    updateEvent: (NameUpdateEvent) -> Unit,
    navigateToColor: () -> Unit
) {
    CoziColumnWithBackground(
        imageRes = R.drawable.cozi_large_top_right_petals
    ) {
        // The spinner replaces everything, including the progress footer, so no continue action is
        // offered while loading.
        if (nameState.showSpinner) {
            CoziLoading()
        } else {
            // weight(1f) gives this box the column height left over after the footer, which keeps
            // the footer pinned below the input area.
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier.weight(1f)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            horizontal = dimensionResource(
                                R.dimen.padding
                            )
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    CoziText(
                        modifier = Modifier.padding(vertical = dimensionResource(R.dimen.dimen_size_20dp)),
                        stringResource(R.string.onboarding_change_first_name),
                        fontSizeRes = R.dimen.text_size_22,
                        weight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                    ElevatedCard {
                        // The label text appears only when showNameWarning is set.
                        CoziAccessibleInputWithWarning(
                            errorRes = if (nameState.showNameWarning) R.string.onboarding_add_member_name_error else null,
                            enabled = true,
                            hint = stringResource(R.string.label_first_name),
                            input = nameState.name,
                            backgroundColor = Color.White,
                            textColor = Color.DarkGray,
                            onInputChanged = { input ->
                                updateEvent(NameUpdateEvent.NameEvent(name = input))
                            }
                        )
                    }
                }

                // Drawn after the Column inside the same Box, so it sits on top of the input area;
                // it stays visible until the caller clears showSaveError in response to
                // DismissSaveErrorEvent.
                CoziSnackbar(
                    visible = nameState.showSaveError,
                    message = stringResource(R.string.meal_planner_error_save_changes)
                ) {
                    updateEvent(NameUpdateEvent.DismissSaveErrorEvent)
                }
            }

            // The step count is the number of FamilyMemberOnboardingStep entries and the current
            // step is Name's zero-based ordinal, so if Name were the first of three entries this
            // passes 3 and 0. While showNameWarning is true, takeUnless yields null and no
            // navigation action is passed.
            CoziProgressElevatedView(
                countOfSteps = FamilyMemberOnboardingStep.entries.size,
                currentStep = FamilyMemberOnboardingStep.Name.ordinal,
                primaryButtonDescription = stringResource(R.string.button_continue),
                primaryButtonAction = navigateToColor.takeUnless { nameState.showNameWarning }
            )
        }
    }
}

/**
 * Previews pass no-op callbacks, so typing or pressing buttons in them never changes the shown
 * state.
 */
@Preview
@Composable
internal fun PreviewName() {
    FamilyMemberNameScreen(
        nameState = NameState(
            name = "Steve II"
        ),
        updateEvent = {},
        navigateToColor = {}
    )
}

@Preview
@Composable
internal fun PreviewNameWarning() {
    FamilyMemberNameScreen(
        nameState = NameState(
            name = "",
            showNameWarning = true
        ),
        updateEvent = {},
        navigateToColor = {}
    )
}

@Preview
@Composable
internal fun PreviewNameLoading() {
    FamilyMemberNameScreen(
        nameState = NameState(
            showSpinner = true,
            name = "Steven II"
        ),
        updateEvent = {},
        navigateToColor = {}
    )
}

@Preview
@Composable
internal fun PreviewNameError() {
    FamilyMemberNameScreen(
        nameState = NameState(
            showSaveError = true,
            name = "Steven II"
        ),
        updateEvent = {},
        navigateToColor = {}
    )
}
