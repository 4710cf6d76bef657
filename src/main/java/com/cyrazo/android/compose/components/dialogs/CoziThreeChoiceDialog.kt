package com.cyrazo.android.compose.components.dialogs

import android.content.res.Configuration
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.BetaTitle
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.DarkTeal

/**
 * A dialog with up to three stacked, end-aligned buttons: two optional actions and a Cancel
 * button. Title, description, beta title and background are each left out when null. The onAction
 * callbacks do not close the dialog; the caller decides whether to hide it.
 */
@Composable
fun CoziThreeChoiceDialog(
    showDialog: Boolean,
    title: String? = null,
    description: String? = null,
    @StringRes betaTitle: Int? = null,
    @DrawableRes backgroundResId: Int? = null,
    action1Text: String? = null,
    action1TextColor: Color = DarkTeal,
    onAction1: () -> Unit = {},
    action2Text: String? = null,
    action2TextColor: Color = DarkTeal,
    onAction2: () -> Unit = {},
    onCancel: () -> Unit = {},
    icon: @Composable () -> Unit = { },
) {
    // When showDialog is false nothing is composed, so the painter and the dialog window are
    // dropped and are created again when it becomes true.
    if (showDialog) {
        // Tapping outside the dialog or pressing back calls onCancel, the same as the close icon
        // and the Cancel button. The caller must set showDialog to false in onCancel or the dialog
        // stays open.
        Dialog(
            onDismissRequest = onCancel,
        ) {
            ElevatedCard(
                colors = CardDefaults.cardColors(
                    containerColor = Color.White,
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
                shape = RoundedCornerShape(14.dp),
            ) {
                // The background is drawn from a vector resource, so backgroundResId must name a
                // vector drawable. A null id draws no background.
                val painter = backgroundResId?.let { rememberVectorPainter(ImageVector.vectorResource(id = it)) }
                val modifierBackGround = painter?.let {
                    Modifier.drawBehind {
                        with(painter) {
                            // The painter is drawn at its intrinsic size from the top-left corner
                            // of the column, without scaling to fit the card. A vector larger than
                            // the dialog is clipped, and a smaller one leaves the rest of the card
                            // white.
                            draw(intrinsicSize)
                        }
                    }
                } ?: Modifier
                // The background modifier comes before the padding, so the image also covers the
                // bottom padding area.
                Column(
                    modifier = modifierBackGround.padding(bottom = dimensionResource(id = R.dimen.padding)),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    // The close icon sits alone in a full-width row so that it is pushed to the
                    // top end corner, above all other content.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top,
                    ) {
                        IconButton(
                            onClick = onCancel,
                            content = {
                                Image(
                                    painter = painterResource(id = R.drawable.ic_close),
                                    contentDescription = stringResource(id = R.string.content_desc_close)
                                )
                            }
                        )
                    }
                    // The icon slot defaults to an empty composable, so nothing is drawn between
                    // the close row and the titles unless one is passed.
                    icon()
                    // The beta title comes before the main title, so both can be shown with the
                    // beta label on top.
                    betaTitle?.let {
                        BetaTitle(
                            modifier = Modifier.padding(top = dimensionResource(id = R.dimen.padding)),
                            betaTitle = betaTitle,
                            fontWeight = FontWeight.SemiBold,
                            sizeResId = R.dimen.text_size_24
                        )
                    }
                    title?.let {
                        CoziText(
                            modifier = Modifier
                                .padding(top = dimensionResource(id = R.dimen.padding))
                                .padding(
                                    start = dimensionResource(id = R.dimen.padding),
                                    end = dimensionResource(id = R.dimen.padding),
                                    bottom = dimensionResource(id = R.dimen.dimen_size_10p),
                                ),
                            text = title, resId = R.dimen.text_size_24,
                            textAlign = TextAlign.Center
                        )
                    }
                    description?.let {
                        CoziText(
                            modifier = Modifier
                                .padding(top = dimensionResource(id = R.dimen.padding))
                                .padding(horizontal = dimensionResource(id = R.dimen.padding)),
                            text = description,
                            resId = R.dimen.text_size_14,
                            color = Color.Black,
                            textAlign = TextAlign.Center,
                        )
                    }
                    // The inner column is aligned to the end, and each button text uses
                    // TextAlign.End, which keeps the labels right-aligned in left-to-right
                    // layouts.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = dimensionResource(id = R.dimen.padding))
                            .padding(top = dimensionResource(id = R.dimen.dimen_size_10p)),
                        horizontalAlignment = Alignment.End,
                        verticalArrangement = Arrangement.Top
                    ) {
                        // Every button, Cancel included, is inside this check, so with no
                        // action1Text the dialog shows no buttons at all and can then be closed
                        // only by the close icon or by dismissing the dialog. An action2Text
                        // without an action1Text is never shown.
                        if (action1Text != null) {
                            CoziButton(
                                modifier = Modifier.fillMaxWidth(),
                                onClick = onAction1,
                                text = action1Text,
                                content = {
                                    CoziText(
                                        modifier = Modifier.fillMaxWidth(),
                                        text = action1Text,
                                        resId = R.dimen.text_size_16,
                                        color = action1TextColor,
                                        textAlign = TextAlign.End
                                    )
                                }
                            )
                            // The second action is nested under the first, so the order on screen
                            // is always action1, then action2, then Cancel.
                            if (action2Text != null) {
                                CoziButton(
                                    modifier = Modifier.fillMaxWidth(),
                                    onClick = onAction2,
                                    text = action2Text,
                                    content = {
                                        CoziText(
                                            modifier = Modifier.fillMaxWidth(),
                                            text = action2Text,
                                            resId = R.dimen.text_size_16,
                                            color = action2TextColor,
                                            textAlign = TextAlign.End
                                        )
                                    }
                                )
                            }
                            // The Cancel text always uses darkTeal, whatever colours are given for
                            // the two actions.
                            CoziButton(
                                modifier = Modifier.fillMaxWidth(),
                                onClick = onCancel,
                                text = stringResource(id = R.string.button_cancel),
                                content = {
                                    CoziText(
                                        modifier = Modifier.fillMaxWidth(),
                                        text = stringResource(id = R.string.button_cancel),
                                        resId = R.dimen.text_size_16,
                                        color = DarkTeal,
                                        textAlign = TextAlign.End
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

/**
 * This preview shows both actions in red, in the light theme.
 */
@Preview(
    showBackground = true,
    uiMode = Configuration.UI_MODE_NIGHT_NO
)
@Composable
private fun CoziThreeChoiceDialogPreview() {
    CoziThreeChoiceDialog(
        showDialog = true,
        title = stringResource(id = R.string.are_you_sure),
        description = "Lorem Ipsum",
        action1Text = stringResource(id = R.string.button_delete),
        action1TextColor = Color.Red,
        action2Text = stringResource(id = R.string.label_delete_and_notify),
        action2TextColor = Color.Red,
        onCancel = {},
    )
}
