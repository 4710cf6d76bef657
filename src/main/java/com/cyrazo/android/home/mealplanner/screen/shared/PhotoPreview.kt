package com.cyrazo.android.home.mealplanner.screen.shared

import androidx.compose.ui.tooling.preview.Preview

/**
 * Preview of a meal's details sheet at phone size on a white background.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF, widthDp = 360, heightDp = 640)
annotation class PhotoPreview
