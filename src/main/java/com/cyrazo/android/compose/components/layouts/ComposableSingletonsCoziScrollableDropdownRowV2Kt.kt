/*
 * Holds two shared composable lambdas for a scrollable dropdown row. Both draw the same fixed
 * placeholder text at the text_size_15 dimension and differ only in the field that holds them.
 */
package com.cyrazo.android.compose.components.layouts

import androidx.compose.runtime.Composable

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText

object `ComposableSingletons$CoziScrollableDropdownRowV2Kt` {
    internal val lambda_1: @Composable () -> Unit = {
        CoziText(text = "Button Content", fontSizeRes = R.dimen.text_size_15)
    }

    internal val lambda_2: @Composable () -> Unit = {
        CoziText(text = "Button Content", fontSizeRes = R.dimen.text_size_15)
    }
}
