/*
 * Keeps one shared composable lambda that draws the onboarding back arrow vector inside a
 * RowScope.
 */
package com.cyrazo.android.onboarding.familymember.color.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.cyrazo.android.R

@Suppress("All")
internal object ComposableSingletonsFamilyMemberColorScreenKt {
  /**
   * A null content description leaves the arrow decorative for accessibility services.
   */
  val backArrow: @Composable RowScope.() -> Unit = {
      Image(
        imageVector = ImageVector.vectorResource(R.drawable.onboarding_back),
        contentDescription = null
      )
  }
}
