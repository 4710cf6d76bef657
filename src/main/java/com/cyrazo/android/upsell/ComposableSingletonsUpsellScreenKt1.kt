/*
 * Defines, once in an object, the list item composable that draws a fixed 200 dp tall Spacer, so
 * the same lambda instance is shared wherever it is used.
 */
package com.cyrazo.android.upsell

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsUpsellScreenKt1 {
    // Empty space at the end of the upsell list
    val content: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(200.dp))
    }
}
