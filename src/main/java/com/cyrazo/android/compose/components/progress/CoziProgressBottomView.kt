/*
 * Draws a white card with rounded top corners that holds a segmented step indicator, a full-width
 * primary button, an optional secondary button and a row of optional left and right text buttons.
 * The caller passes in all labels, step numbers and callbacks, and the composable keeps no state
 * of its own. Each optional button is composed only when its description is non-null. Its action
 * defaults to a no-op.
 */
package com.cyrazo.android.compose.components.progress

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.compose.ui.theme.SecondaryButtonBackground
import com.cyrazo.android.compose.ui.theme.TranslucentDarkTeal

/**
 * currentStep is zero-based and inclusive. For example, countOfSteps 4 with currentStep 1 fills
 * segments 0 and 1 dark and leaves 2 and 3 translucent. A negative currentStep fills none, and a
 * countOfSteps of zero or less draws no segments. A null primaryButtonAction disables the primary
 * button, and the click lambda checks for null again before calling it.
 */
@Composable
fun CoziProgressElevatedView(
    countOfSteps: Int,
    currentStep: Int,
    primaryButtonDescription: String,
    primaryButtonAction: (() -> Unit)? = null,
    secondaryButtonDescription: String? = null,
    secondaryButtonAction: () -> Unit = {},
    leftButtonDescription: String? = null,
    leftButtonAction: () -> Unit = {},
    rightButtonDescription: String? = null,
    rightButtonAction: () -> Unit = {}
) {
    val horizontalPadding = dimensionResource(id = R.dimen.padding)
    val radius = dimensionResource(id = R.dimen.bottom_next_radius)
    // Only the top corners are rounded; the bottom corners stay square.
    val shape = RoundedCornerShape(topStart = radius, topEnd = radius)
    // Despite its name, this value holds card colors, with only the container color changed to
    // white.
    val elevation = CardDefaults.elevatedCardColors().copy(containerColor = Color.White)
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = shape,
        colors = elevation
    ) {
        // Vertical padding is zero, so each child adds its own 12dp top padding for vertical
        // spacing.
        Column(
            modifier = Modifier.padding(horizontal = horizontalPadding, vertical = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Progress bar
            Row(
                modifier = Modifier.padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // An index loop is used because each segment's color depends on its position
                // compared with currentStep.
                var i = 0
                while (i < countOfSteps) {
                    // weight(1f) gives every segment an equal share of the row width left after
                    // the 8dp gaps.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(4.dp)
                            .clip(RoundedCornerShape(size = 12.dp))
                            .background(color = if (i > currentStep) TranslucentDarkTeal else DarkTeal)
                    )
                    i++
                }
            }
            // Primary Button
            CoziButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                isEnabled = primaryButtonAction != null,
                background = DarkTeal,
                text = primaryButtonDescription,
                action = { if (primaryButtonAction != null) primaryButtonAction() }
            ) {
                CoziText(
                    title = primaryButtonDescription,
                    fontSizeRes = R.dimen.text_size_17,
                    color = Color.White
                )
            }
            // Secondary Button
            secondaryButtonDescription?.let {
                // No isEnabled is passed, so this button uses CoziButton's default enabled state.
                CoziButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                    background = SecondaryButtonBackground,
                    text = it,
                    action = secondaryButtonAction
                ) {
                    CoziText(
                        title = it,
                        fontSizeRes = R.dimen.text_size_17,
                        color = DarkTeal
                    )
                }
            }
            // Left and right buttons
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The left and right buttons pass empty PaddingValues as contentPadding, so their
                // labels sit without that inset.
                leftButtonDescription?.let {
                    CoziButton(
                        contentPadding = PaddingValues(),
                        text = it,
                        action = leftButtonAction
                    ) {
                        CoziText(
                            title = it,
                            fontSizeRes = R.dimen.text_size_15,
                            color = DarkTeal,
                            weight = FontWeight(590)
                        )
                    }
                }
                // The weighted spacer fills the leftover width, which keeps the right button at
                // the end even when the left one is absent. Its 12dp height keeps the row visible
                // when both labels are null.
                Spacer(modifier = Modifier
                    .height(12.dp)
                    .weight(1f))
                rightButtonDescription?.let {
                    CoziButton(
                        contentPadding = PaddingValues(),
                        text = it,
                        action = rightButtonAction
                    ) {
                        // FontWeight(590) is a custom weight between Medium (500) and SemiBold
                        // (600), the same as the left label uses.
                        CoziText(
                            title = it,
                            fontSizeRes = R.dimen.text_size_15,
                            color = DarkTeal,
                            weight = FontWeight(590)
                        )
                    }
                }
            }
        }
    }
}
