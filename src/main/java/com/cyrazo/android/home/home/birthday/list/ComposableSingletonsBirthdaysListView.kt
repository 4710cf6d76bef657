/*
 * Supplies a shared row-content lambda that draws the localized add-birthday label in white,
 * semi-bold text sized by the text_size_17 dimension.
 */
package com.cyrazo.android.home.home.birthday.list

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText

/**
 * The lambda lives in a property of a single object, so it is created once and the same instance
 * is reused on every composition.
 */
internal object `ComposableSingletons$BirthdaysListViewKt` {
    // Content of the empty-state "add birthday" button
    val `lambda-1`: @Composable RowScope.() -> Unit = {
        CoziText(
            text = stringResource(R.string.label_add_birthday_empty_state_button),
            fontSizeRes = R.dimen.text_size_17,
            color = Color.White,
            weight = FontWeight.SemiBold,
        )
    }
}
