package com.cyrazo.android.compose.components.progress

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.compose.ui.theme.SecondaryButtonBackground
import com.cyrazo.android.compose.ui.theme.TranslucentDarkTeal

/**
 * Bottom-anchored card with a step indicator, one primary button, an optional secondary button and
 * an optional pair of text buttons below. Each optional button appears only when its description
 * is non-null; its action defaults to a no-op.
 */
@Composable
fun CoziProgressElevatedView(
    countOfSteps: Int,
    currentStep: Int,
    primaryButtonDescription: String,
    @DrawableRes primaryButtonIconResourceId: Int? = null,
    primaryButtonAction: (() -> Unit)? = null,
    secondaryButtonDescription: String? = null,
    secondaryButtonAction: () -> Unit = {},
    leftButtonDescription: String? = null,
    leftButtonAction: () -> Unit = {},
    rightButtonDescription: String? = null,
    rightButtonAction: () -> Unit = {}
) {
    val cardCornerRadius = dimensionResource(R.dimen.bottom_next_radius)
    val horizontalCardPadding = dimensionResource(R.dimen.padding)

    // Only the top corners are rounded, because the card sits against the bottom of the screen.
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(
            topStart = cardCornerRadius,
            topEnd = cardCornerRadius
        ),
        colors = CardDefaults.elevatedCardColors()
            .copy(containerColor = Color.White)
    ) {
        // Horizontal padding only; the 12dp top paddings on each child set the vertical spacing
        // between rows.
        Column(
            modifier = Modifier.padding(horizontal = horizontalCardPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Step indicator: steps up to and including the current one are highlighted
            Row(
                modifier = Modifier.padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                (0 until countOfSteps).forEach { index ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(4.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(color = if (index <= currentStep) DarkTeal else TranslucentDarkTeal)
                    )
                }
            }
            // Disabled exactly when primaryButtonAction is null, so passing no action shows the
            // button in its disabled state instead of hiding it. The lambda still null-checks
            // because it is built whether or not the button is enabled.
            CoziButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                action = { primaryButtonAction?.invoke() },
                primaryButtonAction != null,
                backgroundColor = DarkTeal,
                buttonContentDescription = primaryButtonDescription
            ) {
                // The icon and its 10dp gap are added only when a resource id is given, so the
                // label stays flush when there is no icon.
                primaryButtonIconResourceId?.let {
                    // The icon has no content description because the button already announces
                    // primaryButtonDescription.
                    Image(painterResource(id = it), contentDescription = null)
                    Spacer(modifier = Modifier.width(10.dp))
                }
                CoziText(text = primaryButtonDescription, fontSizeRes = R.dimen.text_size_17, color = Color.White)
            }

            // The description doubles as the visible label and the accessibility description.
            secondaryButtonDescription?.let {
                CoziButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                    action = secondaryButtonAction,
                    backgroundColor = SecondaryButtonBackground,
                    buttonContentDescription = it
                ) {
                    CoziText(text = it, fontSizeRes = R.dimen.text_size_17, color = DarkTeal)
                }
            }

            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // Zero content padding lets these text buttons line up with the card's horizontal
                // padding instead of being inset further.
                leftButtonDescription?.let {
                    CoziButton(
                        action = leftButtonAction,
                        buttonContentDescription = it,
                        contentPadding = PaddingValues()
                    ) {
                        CoziText(
                            text = it,
                            fontSizeRes = R.dimen.text_size_15,
                            color = DarkTeal,
                            weight = FontWeight(590)
                        )
                    }
                }
                // The weighted spacer takes all leftover width, pinning the left button to the
                // start edge and the right button to the end edge. If only one of them is given,
                // it still keeps its own side.
                Spacer(modifier = Modifier
                    .height(12.dp)
                    .weight(1f))
                rightButtonDescription?.let {
                    CoziButton(
                        action = rightButtonAction,
                        buttonContentDescription = it,
                        contentPadding = PaddingValues()
                    ) {
                        CoziText(
                            text = it,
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
