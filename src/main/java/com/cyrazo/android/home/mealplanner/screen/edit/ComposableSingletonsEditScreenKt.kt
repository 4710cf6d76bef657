package com.cyrazo.android.home.mealplanner.screen.edit

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.cyrazo.android.R

/**
 * Provides singleton lambda functions for the Edit Screen Composables.
 * This class holds composable lambdas that can be reused
 * without recreating them for each recomposition.
 */
object ComposableSingletonsEditScreenKt {
    // Lambda holding the Composable function for rendering the search icon (magnifier glass)
    internal val lambda1: @Composable () -> Unit = {
        // Renders the search icon (magnifier glass) with its content description
        Image(
            painter = painterResource(R.drawable.search_glyph), // The icon to be displayed
            contentDescription = stringResource(R.string.search) // Localized string for the
            // content description
        )
    }
}
