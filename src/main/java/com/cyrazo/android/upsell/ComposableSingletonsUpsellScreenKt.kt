/*
 * Exposes the upsell list's trailing spacer item as a reusable composable lambda, taken from
 * ComposableSingletonsUpsellScreenKt1.
 */
package com.cyrazo.android.upsell

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object ComposableSingletonsUpsellScreenKt {
    internal var lambda1: @Composable LazyItemScope.() -> Unit =
        ComposableSingletonsUpsellScreenKt1.content
}
