package com.cyrazo.android.home.lists.chore

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText

// Content of the "Get started" button on the intro screen
@Suppress("TopLevelPropertyNaming", "LambdaParameterEventTrailing", "MaxLineLength")
internal val getStartedButtonText: @Composable RowScope.() -> Unit = {
    CoziText(
        text = stringResource(R.string.button_get_started),
        fontSizeRes = R.dimen.text_size_17,
        color = Color.White,
        weight = FontWeight.SemiBold
    )
}
