package com.cyrazo.android.compose.components.topappbar

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText

/**
 * Centred black title text for the top app bar, sized from app_bar_text_size, with no tint
 * parameter.
 */
@Composable
fun CoziTopAppBarTitle(title: String) {
    CoziText(
        text = title,
        fontSizeRes = R.dimen.app_bar_text_size,
        colorFilter = Color.Black,
        textAlign = TextAlign.Center,
    )
}
