/*
 * Two reusable composable lambdas that draw the left and right arrow icons from drawables.
 */
package com.cyrazo.android.home.mealplanner.screen.week

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.cyrazo.android.R

/**
 * Color.Unspecified keeps the drawable's own colors, and a null description keeps accessibility
 * services from announcing the icon.
 */
internal val lambda1: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_left_blue_arrow),
        contentDescription = null,
        tint = Color.Unspecified,
    )
}

internal val lambda2: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_right_blue_arrow),
        contentDescription = null,
        tint = Color.Unspecified,
    )
}
