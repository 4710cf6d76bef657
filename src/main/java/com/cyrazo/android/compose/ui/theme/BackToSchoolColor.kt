package com.cyrazo.android.compose.ui.theme

import androidx.compose.ui.graphics.Color

// Colours of the back-to-school card and sheet: the tag pill, an added list's button and the
// separator line under the rows.
val backToSchoolTag = Color(0xFFE8702A)
val backToSchoolAdded = Color(0xFF4CAF50)
val backToSchoolBottomGradient = Color(0xFFD9D9DE)
