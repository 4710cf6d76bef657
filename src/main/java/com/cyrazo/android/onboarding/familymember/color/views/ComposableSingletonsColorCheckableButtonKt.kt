/*
 * Keeps one shared composable lambda that draws the green check vector inside a ColumnScope.
 */
package com.cyrazo.android.onboarding.familymember.color.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.cyrazo.android.R

@Suppress("All")
internal object ComposableSingletonsColorCheckableButtonKt {
  /**
   * A null content description makes the image decorative to accessibility services.
   */
  val greenCheck: @Composable ColumnScope.() -> Unit = {
      Image(
          imageVector = ImageVector.vectorResource(R.drawable.green_check),
          contentDescription = null
      )
  }
}
