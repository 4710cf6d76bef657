/*
 * Holds two composable lambdas in an object so each is built once and shared: a 24dp close icon
 * with a content description, and an 18dp spacer.
 */
package com.cyrazo.android.home.mealplanner.screen.shared

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R

object ComposableSingletonsMealDetailBottomSheetKt {
    internal val lambda1: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_close_dark_gray_22dp),
            contentDescription = stringResource(R.string.cdesc_close),
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * The LazyItemScope receiver means this lambda can only be used as the content of a lazy list
     * item, where it adds 18dp of vertical gap.
     */
    internal val lambda2: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(18.dp))
    }
}
