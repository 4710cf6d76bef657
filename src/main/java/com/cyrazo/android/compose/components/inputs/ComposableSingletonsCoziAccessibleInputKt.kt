/*
 * Holds one shared composable lambda that draws the search drawable as an image, with the
 * localized search string as its content description for accessibility services.
 */
package com.cyrazo.android.compose.components.inputs

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.cyrazo.android.R

object ComposableSingletonsCoziAccessibleInputKt {
    // Search glyph used as the input's icon
    internal val lambda_1: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = R.drawable.search_glyph),
            contentDescription = stringResource(id = R.string.search),
        )
    }
}
