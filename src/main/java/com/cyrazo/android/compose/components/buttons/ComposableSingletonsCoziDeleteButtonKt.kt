package com.cyrazo.android.compose.components.buttons

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText

/**
 * The lambda supplied to [CoziDeleteButton]'s content parameter, held as a singleton so it
 * is not recreated on every recomposition.
 */
internal object `ComposableSingletons$CoziDeleteButtonKt` {
    /**
     * Unlike the plain button's label, this text comes from a string resource, so it follows the
     * device locale; red colour marks the action as destructive.
     */
    internal var `lambda-1`: @Composable RowScope.() -> Unit = {
        CoziText(
            text = stringResource(id = R.string.button_delete),
            textResId = R.dimen.text_size_16,
            color = Color.Red,
            textAlign = TextAlign.Center
        )
    }
}
