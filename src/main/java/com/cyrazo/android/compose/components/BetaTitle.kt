/*
 * Compose title row that pairs a centred black heading with a small white beta badge on a cerulean
 * rounded background, plus a preview. Callers choose the heading string, its weight and both text
 * sizes as dimension resources. The badge text always comes from meal_planner_intro_beta.
 */
package com.cyrazo.android.compose.components

import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.MealPlanningBetaCerulean

@Composable
fun BetaTitle(
    modifier: Modifier = Modifier,
    @StringRes titleId: Int,
    weight: FontWeight = FontWeight.SemiBold,
    @DimenRes titleSize: Int = R.dimen.text_size_20,
    @DimenRes subtitleSize: Int = R.dimen.text_size_12
) {
    // The row centres its children both ways, so the heading and the badge stay together as one
    // group in whatever space the modifier gives.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
        modifier = modifier
    ) {
        CoziText(
            text = stringResource(titleId),
            fontSizeRes = titleSize,
            color = Color.Black,
            weight = weight,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.width(4.dp))

        // The background sits on the Box while the padding sits on the inner text, so the cerulean
        // fill also covers the 8 by 4 dp padding around the badge text.
        Box(
            modifier = Modifier.background(color = MealPlanningBetaCerulean, shape = RoundedCornerShape(4.dp))
        ) {
            CoziText(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                text = stringResource(R.string.meal_planner_intro_beta),
                fontSizeRes = subtitleSize,
                color = Color.White,
                weight = FontWeight.Bold
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun BetaTitlePreview() {
    // Uses the default weight and sizes, giving a SemiBold title at text_size_20 beside a badge at
    // text_size_12.
    BetaTitle(
        titleId = R.string.meal_planner_intro_title,
    )
}
