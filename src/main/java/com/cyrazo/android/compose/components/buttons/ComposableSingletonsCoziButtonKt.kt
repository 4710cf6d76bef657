package com.cyrazo.android.compose.components.buttons

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText

/**
 * The lambda supplied to [CoziButton]'s content parameter, held as a singleton so it
 * is not recreated on every recomposition.
 */
internal object `ComposableSingletons$CoziButtonKt` {
    /**
     * Declared var, so the singleton can be reassigned; the label is a literal string, not a
     * resource, while textResId takes a dimen for the size.
     */
    internal var `lambda-1`: @Composable RowScope.() -> Unit = {
        CoziText(
            modifier = Modifier.padding(horizontal = 8.dp),
            text = "Temp",
            fontSizeRes = R.dimen.text_size_17
        )
    }
}
