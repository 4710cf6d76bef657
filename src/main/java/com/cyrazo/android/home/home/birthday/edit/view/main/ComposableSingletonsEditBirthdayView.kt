/*
 * Provides a reusable composable lambda that draws the warning vector drawable as an icon, with no
 * accessibility description.
 */
package com.cyrazo.android.home.home.birthday.edit.view.main

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.cyrazo.android.R

/**
 * Because this is an object, the lambda is created once and shared by every caller.
 */
internal object ComposableSingletonsEditBirthdayViewKt {

  // Warning icon shown in its original colours
  val warningIcon: @Composable () -> Unit = {
    Icon(imageVector = ImageVector.vectorResource(id = R.drawable.ic_error_warning), contentDescription = null, tint = Color.Unspecified)
  }
}
