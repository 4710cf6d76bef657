package com.cyrazo.android.home.mealplanner.screen.landing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import com.cyrazo.android.compose.components.BetaTitle
import com.cyrazo.android.compose.components.texts.CoziText

import com.cyrazo.android.R

/**
 * Row content for a title bar: the recipes title, inset from the start by the standard padding.
 * The RowScope receiver means it can only be invoked inside a Row.
 */
internal val lambda1: @Composable RowScope.() -> Unit = {
    CoziText(
        modifier = Modifier.padding(start = dimensionResource(R.dimen.padding)),
        text = stringResource(R.string.meal_planner_recipes),
        size = R.dimen.text_size_17,
        color = Color.Black,
        weight = FontWeight.Normal,
        textAlign = TextAlign.Center,
    )
}

/**
 * Same padding and 17 size as lambda1, but it shows the intro title through BetaTitle. The string
 * is passed as a resource id, not resolved text.
 */
internal val lambda2: @Composable RowScope.() -> Unit = {
    BetaTitle(
        modifier = Modifier.padding(start = dimensionResource(R.dimen.padding)),
        text = R.string.meal_planner_intro_title,
        fontWeight = FontWeight.Normal,
        size = R.dimen.text_size_17,
    )
}
