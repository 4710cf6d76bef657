/*
 * Shows a dialog with the confirmation list and a close button, and only while the UI state
 * reports at least one event. MeasureTimeColumnWidth receives a callback that converts a pixel
 * width to a dp value and keeps it in saveable state. That value is passed to
 * ConfirmationLazyColumn. A custom measure policy stacks the list above the button. Both the
 * button and dismissing the dialog call exitDialog.
 */
package com.cyrazo.android.home.calendar.confirmation.views

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.dialogs.CoziDialog
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.home.calendar.confirmation.enums.DialogViewType
import com.cyrazo.android.home.calendar.confirmation.state.ConfirmationScreenUIState

/**
 * uiState supplies the event count, the days and the list content, and exitDialog closes the
 * dialog.
 */
@Composable
internal fun ConfirmationDialog(
    uiState: ConfirmationScreenUIState,
    exitDialog: () -> Unit,
){
    // A countOfEvents of zero or less keeps the dialog hidden.
    CoziDialog(
        showDialog = uiState.countOfEvents > 0,
        actionItems = {
            val buttonContentDescription = stringResource(R.string.onboarding_confirmation_calendar_button_cdesc)
            val localDensity = LocalDensity.current
            var timeColumnWidth by rememberSaveable { mutableFloatStateOf(0f) }
            val onMeasureWidth = {
                widthPixels: Int -> timeColumnWidth = with(localDensity){ widthPixels.toDp().value}
            }
            MeasureTimeColumnWidth(days = uiState.days, onMeasureWidth)
            val modifier = Modifier.padding(dimensionResource(R.dimen.padding))
            // Places the lazy column on top and the button below it; the column gets the height the button leaves.
            val measurePolicy = remember {
                // The policy is remembered with no keys, so the same instance is reused across
                // recompositions.
                object : MeasurePolicy {
                    override fun MeasureScope.measure(
                        measurables: List<Measurable>,
                        constraints: Constraints
                    ): MeasureResult {
                        // Any child count other than the number of DialogViewType entries falls
                        // through to an empty 0×0 layout.
                        if(measurables.size == DialogViewType.entries.size){
                            // Children are picked by enum ordinal, so the enum order must match
                            // the order of the content lambda, where the list comes first and the
                            // button second.
                            val buttonMeasureable = measurables[DialogViewType.Button.ordinal]
                            val lazyColumnMeasureable = measurables[DialogViewType.LazyColumn.ordinal]

                            // The button is measured first, with the full constraints, so that its
                            // height is known before the list is measured.
                            val buttonPlaceable = buttonMeasureable.measure(constraints)
                            // For example, a maxHeight of 800 px and a 120 px button leave the
                            // list at most 680 px.
                            val lazyColumnPlaceable: Placeable = lazyColumnMeasureable.measure(
                                constraints.copy(
                                    maxHeight = constraints.maxHeight - buttonPlaceable.height
                                )
                            )
                            // The layout width follows the list, and its height is the sum of both
                            // children.
                            return layout(lazyColumnPlaceable.width, lazyColumnPlaceable.height + buttonPlaceable.height){
                                lazyColumnPlaceable.placeRelative(0,0)
                                // The button's top edge sits at the list's measured height,
                                // directly under the last visible row.
                                buttonPlaceable.placeRelative(0, lazyColumnPlaceable.height)

                            }
                        }

                        // This empty result is used when the child count does not match.
                        return layout(0,0) {

                        }
                    }

                }
            }

            Layout(
                content = {
                    ConfirmationLazyColumn(uiState,timeColumnWidth)
                    CoziButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = dimensionResource(R.dimen.padding)),
                        onClick = exitDialog,
                        containerColor = DarkTeal,
                        description = buttonContentDescription
                    ){
                        // The visible label reuses the button's content description string.
                        CoziText(
                            text = buttonContentDescription,
                            fontSizeRes = R.dimen.text_size_17,
                            color = Color.White,
                            weight = FontWeight.SemiBold
                        )
                    }

                },
                modifier = modifier,
                measurePolicy = measurePolicy
            )
        },
        onCancel = exitDialog
    )
}
