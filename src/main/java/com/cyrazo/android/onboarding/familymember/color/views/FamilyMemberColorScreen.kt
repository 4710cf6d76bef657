/*
 * Draws the onboarding step where a family member picks a color, entirely from the
 * ColorScreenUIState passed in. User actions leave the screen only through callbacks. Color taps
 * and snackbar dismissal go to updateState as ColorUpdateEvent values, while back and continue
 * call goBack and goToEmail directly. While showSpinner is set, only a loading indicator is drawn.
 * The four previews share the same nine colors and two members, and differ only in colorIdx,
 * showSpinner and showSaveError.
 */
package com.cyrazo.android.onboarding.familymember.color.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziLoading
import com.cyrazo.android.compose.components.attendees.CoziAttendeeWithName
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.dialogs.CoziSnackbar
import com.cyrazo.android.compose.components.layouts.CoziColumnWithBackground
import com.cyrazo.android.compose.components.layouts.CoziRoundedColumn
import com.cyrazo.android.compose.components.progress.CoziProgressElevatedView
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.onboarding.accountholder.shared.state.ColorState
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState
import com.cyrazo.android.onboarding.accountholder.shared.state.getColorIntOrDefault
import com.cyrazo.android.onboarding.familymember.color.ColorScreenUIState
import com.cyrazo.android.onboarding.familymember.color.ColorUpdateEvent
import com.cyrazo.android.onboarding.familymember.shared.FamilyMemberOnboardingStep

/**
 * The screen is stateless, so a tap changes nothing by itself. The check mark follows colorIdx, so
 * it moves only after the updateState handler supplies new state with a different index and the
 * screen recomposes.
 */
@Composable
fun FamilyMemberColorScreen(
    colorScreenUIState: ColorScreenUIState,
    updateState: (ColorUpdateEvent) -> Unit,
    goBack: () -> Unit,
    goToEmail: () -> Unit,
) {
    CoziColumnWithBackground(R.drawable.cozi_large_top_right_petals) {
        // Returning from the lambda skips everything below it: the back button, the member row,
        // the color list, the snackbar and the progress view. The spinner therefore replaces the
        // content rather than drawing over it.
        if (colorScreenUIState.showSpinner) {
            CoziLoading()
            return@CoziColumnWithBackground
        }

        // The back button gets only a description and an empty content lambda. Its click calls
        // goBack directly, so no event reaches updateState.
        CoziButton(
            description = stringResource(R.string.back),
            onClick = goBack,
            contentPadding = PaddingValues(0.dp),
        ) {
        }

        // weight(1f) gives this Box the height left over after the back button and the progress
        // view, which keeps the progress view at the bottom. The Box also lets the snackbar,
        // declared after the Column, draw on top of it.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.weight(1f)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = dimensionResource(R.dimen.padding)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                CoziText(
                    text = stringResource(R.string.onboarding_change_color),
                    fontSizeRes = R.dimen.text_size_22,
                    modifier = Modifier.padding(
                        bottom = dimensionResource(R.dimen.dimen_size_8dp)
                    ),
                    weight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )

                // FlowRow wraps the member avatars onto new lines when they don't fit the width.
                // The filter drops only the member whose list index equals signedInUserIdx, and
                // each remaining member gets the full availableColors list. If the index is
                // outside the list, nobody is dropped. Example: with two members and
                // signedInUserIdx = 1, only "Steve" is shown.
                FlowRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = dimensionResource(R.dimen.dimen_size_24dp)),
                    horizontalArrangement = Arrangement.Center
                ) {

                    // Show every member except the signed-in user
                    colorScreenUIState.members
                        .filterIndexed { index, _ -> index != colorScreenUIState.signedInUserIdx }
                        .map { member ->
                            CoziAttendeeWithName(
                                member,
                                colorScreenUIState.availableColors
                            )
                        }
                }

                // The lambda receives an item index from 0 to availableColors.size - 1 and uses it
                // to look up the name and color. A button is checked only when its index equals
                // colorIdx, so at most one is checked, and none is if colorIdx is out of range. A
                // tap sends ColorEvent carrying that index, not the color value.
                CoziRoundedColumn(
                    itemCount = colorScreenUIState.availableColors.size,
                    backgroundColor = Color.Transparent
                ) { color ->
                    ColorCheckableButton(
                        colorName = colorScreenUIState.availableColors[color].name,
                        color = colorScreenUIState.availableColors.getColorIntOrDefault(color),
                        checked = colorScreenUIState.colorIdx == color,
                        onClick = { updateState(ColorUpdateEvent.ColorEvent(color)) }
                    )
                }
            }

            // Visibility follows showSaveError. The action only sends DismissSaveErrorEvent, so
            // the snackbar stays until the caller's new state clears the flag.
            CoziSnackbar(
                visible = colorScreenUIState.showSaveError,
                message = stringResource(R.string.meal_planner_error_save_changes),
                action = { updateState(ColorUpdateEvent.DismissSaveErrorEvent) },
            )
        }

        // The total is the number of FamilyMemberOnboardingStep entries and the current step is
        // Color's ordinal, so reordering or adding enum entries changes the position shown.
        // Continue calls goToEmail directly and sends no event through updateState.
        CoziProgressElevatedView(
            countOfSteps = FamilyMemberOnboardingStep.entries.size,
            currentStep = FamilyMemberOnboardingStep.Color.ordinal,
            primaryButtonDescription = stringResource(R.string.button_continue),
            primaryButtonAction = goToEmail,
        )
    }
}

/**
 * Shows the default layout. colorIdx = 2 checks the third color, "Orange", and signedInUserIdx = 1
 * leaves only "Steve" in the member row.
 */
@Preview
@Composable
fun PreviewColor() {

    // This state block is repeated in every preview, so a change to the sample colors or members
    // has to be made in all four.
    val state = ColorScreenUIState(
        colorIdx = 2,
        availableColors = listOf(
            ColorState(name = "Cozi", hexValue = "#FF4498D1"),
            ColorState(name = "Red", hexValue = "#FFFF0000"),
            ColorState(name = "Orange", hexValue = "#FFED6526"),
            ColorState(name = "Teal", hexValue = "#8030A5BA"),
            ColorState(name = "Purple", hexValue = "#B39B55B3"),
            ColorState(name = "Yellow", hexValue = "#B3FAC751"),
            ColorState(name = "Lime", hexValue = "#B3AAD762"),
            ColorState(name = "Blue", hexValue = "#FF3C71E1"),
            ColorState(name = "Black", hexValue = "#FF000000"),
        ),
        members = listOf(
            FamilyMemberUIState(
                name = "Steve",
                id = "1"
            ),
            FamilyMemberUIState(
                name = "Steven II",
                id = "2"
            ),
        ),
        signedInUserIdx = 1,
    )
    FamilyMemberColorScreen(
        colorScreenUIState = state,
        updateState = { _ -> },
        goBack = { },
        goToEmail = { },
    )
}

/**
 * Same as PreviewColor except colorIdx = 3, which moves the check to "Teal" to show a changed
 * selection.
 */
@Preview
@Composable
fun PreviewChangedColor() {

    val state = ColorScreenUIState(
        colorIdx = 3,
        availableColors = listOf(
            ColorState(name = "Cozi", hexValue = "#FF4498D1"),
            ColorState(name = "Red", hexValue = "#FFFF0000"),
            ColorState(name = "Orange", hexValue = "#FFED6526"),
            ColorState(name = "Teal", hexValue = "#8030A5BA"),
            ColorState(name = "Purple", hexValue = "#B39B55B3"),
            ColorState(name = "Yellow", hexValue = "#B3FAC751"),
            ColorState(name = "Lime", hexValue = "#B3AAD762"),
            ColorState(name = "Blue", hexValue = "#FF3C71E1"),
            ColorState(name = "Black", hexValue = "#FF000000"),
        ),
        members = listOf(
            FamilyMemberUIState(
                name = "Steve",
                id = "1"
            ),
            FamilyMemberUIState(
                name = "Steven II",
                id = "2"
            ),
        ),
        signedInUserIdx = 1,
    )
    FamilyMemberColorScreen(
        colorScreenUIState = state,
        updateState = { _ -> },
        goBack = { },
        goToEmail = { },
    )
}
/**
 * showSpinner is true, so the early return renders only the loading indicator. None of the colors
 * or members are drawn.
 */
@Preview
@Composable
fun PreviewColorSaving() {

    val state = ColorScreenUIState(
        colorIdx = 3,
        showSpinner = true,
        availableColors = listOf(
            ColorState(name = "Cozi", hexValue = "#FF4498D1"),
            ColorState(name = "Red", hexValue = "#FFFF0000"),
            ColorState(name = "Orange", hexValue = "#FFED6526"),
            ColorState(name = "Teal", hexValue = "#8030A5BA"),
            ColorState(name = "Purple", hexValue = "#B39B55B3"),
            ColorState(name = "Yellow", hexValue = "#B3FAC751"),
            ColorState(name = "Lime", hexValue = "#B3AAD762"),
            ColorState(name = "Blue", hexValue = "#FF3C71E1"),
            ColorState(name = "Black", hexValue = "#FF000000"),
        ),
        members = listOf(
            FamilyMemberUIState(
                name = "Steve",
                id = "1"
            ),
            FamilyMemberUIState(
                name = "Steven II",
                id = "2"
            ),
        ),
        signedInUserIdx = 1,
    )
    FamilyMemberColorScreen(
        colorScreenUIState = state,
        updateState = { _ -> },
        goBack = { },
        goToEmail = { },
    )
}
/**
 * showSaveError is true, so the save-error snackbar appears over the normal screen, with "Teal"
 * checked. Its dismiss action does nothing here because updateState ignores events.
 */
@Preview
@Composable
fun PreviewColorSaveError() {

    val state = ColorScreenUIState(
        colorIdx = 3,
        showSaveError = true,
        availableColors = listOf(
            ColorState(name = "Cozi", hexValue = "#FF4498D1"),
            ColorState(name = "Red", hexValue = "#FFFF0000"),
            ColorState(name = "Orange", hexValue = "#FFED6526"),
            ColorState(name = "Teal", hexValue = "#8030A5BA"),
            ColorState(name = "Purple", hexValue = "#B39B55B3"),
            ColorState(name = "Yellow", hexValue = "#B3FAC751"),
            ColorState(name = "Lime", hexValue = "#B3AAD762"),
            ColorState(name = "Blue", hexValue = "#FF3C71E1"),
            ColorState(name = "Black", hexValue = "#FF000000"),
        ),
        members = listOf(
            FamilyMemberUIState(
                name = "Steve",
                id = "1"
            ),
            FamilyMemberUIState(
                name = "Steven II",
                id = "2"
            ),
        ),
        signedInUserIdx = 1,
    )
    FamilyMemberColorScreen(
        colorScreenUIState = state,
        updateState = { _ -> },
        goBack = { },
        goToEmail = { },
    )
}
