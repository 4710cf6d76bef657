/*
 * Holds two composable lambdas that draw the left and right blue arrow icons. Each lambda is built
 * once as a field of the object and reused wherever it is passed as a slot, rather than being
 * created again on each composition.
 */
package com.cyrazo.android.home.lists.chore.list

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.cyrazo.android.R

internal object ComposableSingletonsChoreScreenKt {
    @Suppress("ktlint")
    val leftArrowIcon: @Composable () -> Unit =
        @Composable {
            // Unspecified tint keeps the drawable's own colours, and the null description leaves
            // the icon out of accessibility announcements.
            Icon(
                painterResource(R.drawable.ic_left_blue_arrow),
                contentDescription = null,
                tint = Color.Unspecified
            )
        }

    @Suppress("ktlint")
    val rightArrowIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                painterResource(R.drawable.ic_right_blue_arrow),
                contentDescription = null,
                tint = Color.Unspecified
            )
        }
}
