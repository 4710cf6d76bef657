/*
 * Holds one shared composable lambda that draws nothing when used as AnimatedVisibility content.
 */
package com.cyrazo.android.onboarding.accountholder.intro

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

object ComposableSingletonsAnimateLine {

  // Empty content for an AnimatedVisibility block.
  internal val emptyContent: @Composable AnimatedVisibilityScope.() -> Unit = {
  }
}
