package com.cyrazo.android.compose.components

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.cyrazo.android.R

/**
 * Shared composable lambdas used by the top app bar.
 */
object ComposableSingletonsCoziTopAppBarKt {
    /**
     * Passes the beta string as the title, so the bar shows that text beside the beta badge.
     */
    internal val lambda1: @Composable () -> Unit = {
        BetaTitle(modifier = Modifier.fillMaxHeight(), titleId = R.string.meal_planner_intro_beta)
    }
}
