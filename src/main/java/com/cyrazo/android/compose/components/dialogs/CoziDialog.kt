/*
 * Renders a modal card dialog inside a Compose Dialog window while showDialog is true, showing
 * each optional section only when its input is non-null. Content stacks top to bottom: a top-right
 * icon button, the caller's icon slot, beta title, title, description, the caller's action slot,
 * and a right-aligned button row. The icon button, the cancel button and any dismiss request all
 * call onCancel, so the caller keeps the visibility state and must flip showDialog itself. A
 * preview at the end shows the title, confirm and cancel setup.
 */
package com.cyrazo.android.compose.components.dialogs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.BetaTitle
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.compose.ui.theme.MealPlanningNewRecipeTint

/**
 * Holds no state of its own. betaTitle is passed to BetaTitle as titleId and backgroundResId to
 * vectorResource, so both are resource ids. confirmEnabled affects only the confirm button.
 */
@Composable
fun CoziDialog(
    showDialog: Boolean,
    title: String? = null,
    description: String? = null,
    betaTitle: Int? = null,
    actionItems: @Composable () -> Unit = {},
    backgroundResId: Int? = null,
    confirmEnabled: Boolean = true,
    confirmText: String? = null,
    cancelText: String? = null,
    onCancel: () -> Unit = {},
    onConfirmation: () -> Unit = {},
    icon: @Composable () -> Unit = {}
) {
    // When false nothing is composed and the window goes away; neither callback sets this flag, so
    // the dialog stays open until the caller changes it.
    if (showDialog) {
        // A back press or outside tap reaches the same onCancel as both cancel controls.
        Dialog(onDismissRequest = onCancel) {
            ElevatedCard(
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                // With no background id the plain Modifier is used, so the padding chain below
                // still applies and nothing extra is drawn.
                val backgroundModifier = if (backgroundResId == null) {
                    Modifier
                } else {
                    // rememberVectorPainter keeps the painter across recompositions for the same
                    // image; vectorResource loads the drawable by id.
                    val painter = rememberVectorPainter(image = ImageVector.vectorResource(backgroundResId))
                    // The vector is drawn from the top-left corner at its intrinsic size, not
                    // scaled to the card, so a 100×60 dp vector fills 100×60 dp whatever the card
                    // width.
                    Modifier.drawBehind { with(painter) { draw(size = painter.intrinsicSize) } }
                }
                // drawBehind sits before padding, so the background also covers the bottom padding
                // area.
                Column(
                    modifier = backgroundModifier
                        .padding(bottom = dimensionResource(id = R.dimen.padding)),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    // Full width plus End arrangement pushes the icon button to the top-right
                    // corner.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        IconButton(onClick = onCancel) {
                        }
                    }

                    // The caller's icon slot goes between the top-right button and the titles; the
                    // default draws nothing.
                    icon()

                    if (betaTitle != null) {
                        BetaTitle(
                            modifier = Modifier.padding(top = dimensionResource(id = R.dimen.padding)),
                            titleId = betaTitle,
                            weight = FontWeight.SemiBold,
                            titleSize = R.dimen.text_size_24
                        )
                    }
                    // The title gets a 10p bottom gap; the description adds its own top padding on
                    // top of this.
                    if (title != null) {
                        CoziText(
                            modifier = Modifier
                                .padding(top = dimensionResource(id = R.dimen.padding))
                                .padding(
                                    start = dimensionResource(id = R.dimen.padding),
                                    end = dimensionResource(id = R.dimen.padding),
                                    bottom = dimensionResource(id = R.dimen.dimen_size_10p)
                                ),
                            text = title,
                            fontSizeRes = R.dimen.text_size_24,
                            textAlign = TextAlign.Center
                        )
                    }
                    if (description != null) {
                        CoziText(
                            modifier = Modifier
                                .padding(top = dimensionResource(id = R.dimen.padding))
                                .padding(horizontal = dimensionResource(id = R.dimen.padding)),
                            text = description,
                            fontSizeRes = R.dimen.text_size_14,
                            color = Color.Black,
                            textAlign = TextAlign.Center
                        )
                    }

                    // The caller's slot goes after the description and before the buttons.
                    actionItems()

                    // The whole button row depends on confirmText; with confirmText null and
                    // cancelText set, no cancel button appears either.
                    if (confirmText != null) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = dimensionResource(id = R.dimen.padding))
                                .padding(top = dimensionResource(id = R.dimen.dimen_size_10p)),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Cancel is composed first, so with End arrangement it sits just left
                            // of the confirm button.
                            if (cancelText != null) {
                                CoziButton(
                                    description = cancelText,
                                    onClick = onCancel,
                                    content = {
                                        CoziText(
                                            text = cancelText,
                                            fontSizeRes = R.dimen.text_size_16,
                                            color = MealPlanningNewRecipeTint,
                                            textAlign = TextAlign.Center
                                        )
                                    }
                                )
                            }

                            // confirmText is non-null inside this branch, so orEmpty returns the
                            // text unchanged; the same string is used as the button's description
                            // and its label.
                            CoziButton(
                                enabled = confirmEnabled,
                                containerColor = DarkTeal,
                                description = confirmText.orEmpty(),
                                onClick = onConfirmation,
                                content = {
                                    CoziText(
                                        text = confirmText.orEmpty(),
                                        fontSizeRes = R.dimen.text_size_16,
                                        color = Color.White,
                                        textAlign = TextAlign.Center
                                    )
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun CoziDialogPreview() {
    // Leaves out the description, icon, beta title and background, so only the title and both
    // buttons appear.
    CoziDialog(
        showDialog = true,
        title = stringResource(id = R.string.are_you_sure),
        actionItems = {},
        confirmText = stringResource(id = R.string.button_delete),
        cancelText = stringResource(id = R.string.button_cancel),
        onCancel = {},
        onConfirmation = {}
    )
}
