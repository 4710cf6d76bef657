/*
 * Renders a dialog that holds no state of its own, built entirely from a WelcomeState and
 * callbacks. Each string in radioButtonRandomSort becomes a radio row, and the row whose index
 * equals radioButtonSelectedIdx is shown as checked. Tapping a row reports its index upward. When
 * showOtherField is set, a free-text input appears below the rows and sends its edits to
 * onUpdateOtherOption. The caller must publish a new WelcomeState for any change to appear, for
 * example through OnboardingWelcomeViewModel.
 */
package com.cyrazo.android.onboarding.accountholder.welcome

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.dialogs.CoziDialog
import com.cyrazo.android.compose.components.inputs.CoziAccessibleInput
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.texts.CoziText

@Composable
fun OnboardingDialog(welcomeState: WelcomeState,
                     onSelectedRadioButton: (Int) -> Unit,
                     onUpdateOtherOption: (String) -> Unit,
                     onConfirmedOption: () -> Unit,
                     onDismiss: () -> Unit) {

    CoziDialog(
            showDialog = welcomeState.showDialog,
            title = stringResource(R.string.onboarding_how_you_hear),
            actionItems = {
                welcomeState.radioButtonRandomSort.forEachIndexed { idx, str ->
                    CoziRow(modifier = Modifier.fillMaxWidth(),
                            horizontal = Arrangement.spacedBy(4.dp))
                    {
                        RadioButton(
                                idx == welcomeState.radioButtonSelectedIdx,
                                remember(onSelectedRadioButton, idx){{
                                    onSelectedRadioButton(idx)
                                }},
                        )
                        CoziText(text = str, fontSizeRes = R.dimen.text_size_17)
                    }
                }
                if (welcomeState.showOtherField) {
                    // The first argument is true exactly when the typed text is empty. The input
                    // is shown only while the last option, "Other", is selected.
                    CoziAccessibleInput(
                        welcomeState.otherFieldContents.isEmpty(),
                        hint = stringResource(R.string.onboarding_other_how),
                        input = welcomeState.otherFieldContents,
                        backgroundColor = Color.Transparent,
                        textColor = Color.Gray,
                        onInputChanged = onUpdateOtherOption,

                    )
                }
            },
            backgroundResId = R.drawable.cozi_petals,
            confirmEnabled = welcomeState.radioButtonSelectedIdx >= 0,
            confirmText = stringResource(R.string.label_submit),
            cancelText = stringResource(R.string.onboarding_skip),
            onCancel = onDismiss,
            onConfirmation = onConfirmedOption,
    )
}
