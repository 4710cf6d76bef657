/*
 * Shows the meal planner intro as a centered vertical stack: an image, a beta-tagged title, a
 * description and one button. The screen keeps no state, and a tap on the button goes straight to
 * the caller's onClick.
 */
package com.cyrazo.android.home.mealplanner.screen.intro

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.BetaTitle
import com.cyrazo.android.compose.components.texts.CoziText

/**
 * onClick defaults to a no-op, so a caller that leaves it out gets a button that does nothing when
 * tapped.
 */
@Composable
internal fun IntroScreen(
    onClick: () -> Unit = {}
) {
    // Filling the screen and centering vertically keeps the whole group in the middle, while the
    // horizontal padding keeps the description off the screen edges.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = dimensionResource(id = R.dimen.dimen_size_28dp)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The content description lets screen readers announce the image.
        Image(
            painter = painterResource(id = R.drawable.ic_dishes),
            contentDescription = stringResource(id = R.string.meal_planner_content_description_dishes)
        )
        BetaTitle(
            modifier = Modifier
                .padding(vertical = dimensionResource(id = R.dimen.dimen_size_15dp)),
            titleId = R.string.meal_planner_intro_title,
            titleSize = R.dimen.text_size_12
        )

        // TextAlign.Center centers each wrapped line, because the column's horizontal alignment
        // only centers the text block as a whole.
        CoziText(
            text = stringResource(id = R.string.meal_planner_intro_description),
            fontSizeRes = R.dimen.text_size_17,
            color = Color.Black,
            textAlign = TextAlign.Center
        )
        // wrapContentSize sizes the button to its label instead of stretching it, and the
        // container color replaces the theme default.
        Button(
            onClick = onClick,
            modifier = Modifier
                .wrapContentSize()
                .padding(vertical = dimensionResource(id = R.dimen.dimen_size_19dp)),
            colors = ButtonDefaults.buttonColors(containerColor = colorResource(id = R.color.dark_teal))
        ) {
            // The label color is set here, not through the button's content color, so it stays
            // white on the teal container.
            CoziText(
                text = stringResource(id = R.string.meal_planner_intro_button),
                weight = FontWeight.SemiBold,
                fontSizeRes = R.dimen.text_size_17,
                color = Color.White
            )
        }
    }
}

/**
 * The preview relies on the default no-op onClick.
 */
@Preview
@Composable
internal fun PreviewIntroScreen() {
    IntroScreen()
}
