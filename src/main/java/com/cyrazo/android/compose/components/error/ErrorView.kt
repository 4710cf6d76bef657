/*
 * Shows a tappable error banner: a rounded, bordered card holding an error icon, the message and
 * an underlined retry label in one row, plus a preview. Tapping anywhere on the card calls
 * onClickAction, not just tapping the retry label. The composable keeps no state, so the caller
 * decides what a retry does and when to remove the banner.
 */
package com.cyrazo.android.compose.components.error

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.ErrorBackground
import com.cyrazo.android.compose.ui.theme.ErrorViewBorder
import com.cyrazo.android.compose.ui.theme.ErrorViewRetry

@Composable
fun ErrorView(
    modifier: Modifier = Modifier,
    errorMessage: String,
    onClickAction: () -> Unit
) {
    val border = BorderStroke(1.5.dp, ErrorViewBorder)
    // Padding comes before clickable, so the 2dp horizontal margin sits outside both the tappable
    // area and the card border.
    Card(
        modifier = modifier
            .padding(horizontal = 2.dp)
            .clickable { onClickAction.invoke() },
        shape = RoundedCornerShape(4.dp),
        colors = CardDefaults.cardColors(
            containerColor = ErrorBackground
        ),
        border = border,
    ) {
        // SpaceBetween does little here, because the message's weight(1f) takes all leftover width
        // and pushes the retry label against the end edge.
        Row(
            modifier = Modifier
                .padding(horizontal = dimensionResource(R.dimen.padding))
                .padding(vertical = dimensionResource(R.dimen.dimen_size_5p)),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The null contentDescription leaves the icon out of accessibility, and
            // Color.Unspecified keeps the drawable's own colours instead of tinting it.
            Icon(
                painter = painterResource(R.drawable.ic_error),
                contentDescription = null,
                modifier = Modifier.padding(end = dimensionResource(R.dimen.dimen_size_10p)),
                tint = Color.Unspecified
            )
            // R.dimen.text_size_16 is passed by position as CoziText's third parameter;
            // FontWeight(350) falls between Light (300) and Normal (400).
            CoziText(
                modifier = Modifier
                    .weight(1f)
                    .padding(end = dimensionResource(R.dimen.dimen_size_10p)),
                text = errorMessage,
                R.dimen.text_size_16,
                weight = FontWeight(350)
            )
            CoziText(
                modifier = Modifier.drawBehind {
                    // Underline drawn slightly above the bottom edge of the text
                    val strokeWidth = 1.dp.toPx()
                    // For example, with a 20 px tall label and 2.sp equal to 4 px, y is 16 px. The
                    // 1dp line then spans the label's full width, 4 px above its bottom.
                    val y = size.height - 2.sp.toPx()
                    drawLine(
                        color = ErrorViewRetry,
                        start = Offset(0f, y),
                        end = Offset(size.width, y),
                        strokeWidth = strokeWidth
                    )
                },
                text = stringResource(id = R.string.error_retry),
                R.dimen.text_size_16,
                color = ErrorViewRetry,
                weight = FontWeight.W800,
            )
        }
    }
}

@Preview
@Composable
fun ErrorViewPreview() {
    // The empty callback means tapping the banner does nothing in the preview.
    ErrorView(
        errorMessage = stringResource(id = R.string.error_failed_to_load_content),
        onClickAction = {}
    )
}
